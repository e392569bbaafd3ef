/*
 * Shows an electronic-vote page for "other matters". It reads the matters JSON held by the shared
 * voteItems and builds one row per item with a vote button. The user can pick approve, oppose or
 * abstain for each item, or for all items at once. Each vote button keeps its matter id in its
 * tag, the chosen label in its text and the vote code A, O or C in its hint. onCreateView fills
 * the page through bindViewData, and onStart then restores earlier choices from voteItems' vote
 * object when loadOtherFlag has set isVoteSubmitted. Pressing next counts unanswered items, writes
 * every button's code back into that vote object and opens the confirm fragment on the back stack.
 */
package app.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.object.TDCCMattersItem;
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

public class OtherMattersVoteFragment extends ElecVoteFragment implements View.OnClickListener{

	private TextView itemNameText;
	/**
	 * Only buttons of rows with a non-empty matter id are added, so hidden buttons are never
	 * counted, saved, restored or bulk-set, since every such loop walks this list.
	 */
	private ArrayList<DratetoButton> voteButtons = new ArrayList<DratetoButton>();
	/**
	 * Taken from voteItems in onCreate and may be null; then parseMatters returns an empty list
	 * and the item-name lookup ends in the caught NullPointerException.
	 */
	private JSONObject otherMattersJson = null;
	protected JSONArray informationArray = null;
	String informationText = "";
	String weightedVotes = "";
	/**
	 * Sets isVoteSubmitted whenever the other-matters JSON has at least one key; onStart consumes
	 * and clears the flag, so restoreVoteStates runs once per view creation.
	 */
	private void loadOtherFlag(){
		JSONObject o = voteItems.getJSONOther();
		if (o != null && o.length()  > 0 ){
			this.isVoteSubmitted = true;
		}
	}
	
	/**
	 * Counts buttons still showing the placeholder "請表決"; buttons changed by setAllVotes, the
	 * choice dialog or a restore no longer show it. With zero it goes straight to the confirm
	 * page; otherwise the dialog reports the count, e.g. 2 unanswered items put "2" in place of
	 * {0}. Its first button proceeds anyway and the second only closes the dialog.
	 */
	private void confirmVoteChoices() {
		int voteCount = 0;
		for (int i = 0; i < voteButtons.size(); i++) {
			if(voteButtons.get(i).getText().toString().equals("請表決"))
				voteCount++;
		}
		
		if (voteCount == 0)
			openConfirmPage();
		else {
			DialogHelper.createConfirmDialog(activity2, "提示", ACCInfo.A2("ELECVOTE_VOTE_NO_CHOICH_TEXT").replace("{0}", String.valueOf(voteCount)), "下一步", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openConfirmPage();
					dialog.dismiss();
				}
			}, "修改投票", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	/**
	 * Saving first puts every item's code into voteItems' vote object before this view is
	 * replaced; addToBackStack lets back navigation return here, where onCreateView and onStart
	 * rebuild and restore the buttons.
	 */
	private void openConfirmPage() {
		this.saveVoteStates();

		VoteDetailFragment2 fragment = new VoteDetailFragment2();
		getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteConfirm").addToBackStack(null)
		.commit();
	}
	

	/**
	 * For each button, reads the code stored under its matter-id tag; when the key is missing, the
	 * catch derives the code from the label instead. A recognized code resets label and hint. An
	 * empty code gets the unvoted background, and any non-empty code, even an unrecognized one,
	 * gets the voted background. Example: tag "M1" holding "O" turns the button into 反對 with hint
	 * O.
	 */
	private void restoreVoteStates(){
		JSONObject o = voteItems.getJSONObjectVote();
		String code = "";
		for (int i = 0; i < voteButtons.size(); i ++){
			DratetoButton button = voteButtons.get(i);
			code = "";
			try {
				// A missing key throws, and the catch below falls back to the button's current
				// text. Only "贊成", "反對" and "棄權" map to a code; otherwise code stays empty,
				// since it is reset for each button.
				code = o.getString(voteButtons.get(i).getTag().toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
				if (!button.getText().equals("")){
					if(button.getText().equals("贊成")){
						button.setHint("A");
						code = "A";
					}else if (button.getText().equals("反對")){
						button.setHint("O");
						code = "O";
						
					}else if (button.getText().equals("棄權")) {
						button.setHint("C");
						code = "C";
					}
				}
			}
			if ( code != null  ){
				// The restored key is dropped from the vote object and stays absent until
				// saveVoteStates writes it again.
				o.remove(voteButtons.get(i).getTag().toString());
				switch(code){
					case "A":
						button.setText("贊成");
						button.setHint("A");
						break;
					case "O":
						button.setText("反對");
						button.setHint("O");
						break;
					case "C":
						button.setText("棄權");
						button.setHint("C");
						break;
				}
				if ( code.equals("") ){
					button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_UNVOTED) );
				}else{
					button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_VOTED) );
				}
			}else{
				button.setText("未表決");
				button.setHint("C");
				button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_UNVOTED) );
			}
		}
	}
	

	/**
	 * Writes one entry per tagged button into voteItems' vote object, keyed by matter id,
	 * overwriting earlier values; a JSONException on one button is printed and the loop continues
	 * with the next.
	 */
	private void saveVoteStates(){
		for (int i = 0 ; i < voteButtons.size(); i ++){
			DratetoButton button = voteButtons.get(i);
			if ( button.getTag() == null )
				continue;
			JSONObject o = voteItems.getJSONObjectVote();
			// The hint holds the vote code (A = approve, O = oppose, C = abstain); abstain when unset
			String selection = (button.getHint()!=null)?button.getHint().toString():"C";
			try {
				o.put(button.getTag().toString(), selection);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * index 0, 1 and 2 select approve, oppose and abstain for every listed button; any other index
	 * only switches the background to voted. onClick passes only 0 to 2 here.
	 */
	private void setAllVotes(int index){
		for (int i = 0; i < voteButtons.size(); i ++){
			DratetoButton button = voteButtons.get(i);
			if (index == 0 ){
				button.setText("贊成");
				button.setHint("A");
			}else if (index == 1){
				button.setText("反對");
				button.setHint("O");
			}else if (index == 2){
				button.setText("棄權");
				button.setHint("C");
			}
			button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_VOTED) );
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart follows onCreateView in the fragment lifecycle, so the rebuilt buttons exist
		// before their saved choices are reapplied; clearing the flag first keeps a later onStart
		// without a new view from restoring again.
		if ( this.isVoteSubmitted ){
			this.isVoteSubmitted = false;
			restoreVoteStates();
		}
		
	}

	
	
	/**
	 * The clicked position indexes str, and the chosen label decides the hint code. The dialog is
	 * kept in the inherited dialog field, which the item listener dismisses after marking the
	 * button voted.
	 */
	protected void showVoteChoiceDialog(final DratetoButton button){
		final String[] str = new String[]{"贊成" , "反對" , "棄權"};
		dialog = DialogHelper.createListDialog(activity2, str, "請表決", true, new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				button.setText(str[position]);
				switch(str[position]){
					case "贊成":
						button.setHint("A");
						break;
					case "反對":
						button.setHint("O");
						break;
					case "棄權":
						button.setHint("C");
						break;
				}
				
				button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_VOTED) );
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// Tags are the Integers 0 to 3 set in setVoteSelectVisible: 3 belongs to nextButton and
		// starts the confirm flow, while 0 to 2 are the bulk approve, oppose and abstain buttons.
		int index = Integer.parseInt(view.getTag().toString());
		if ( index == 3 ){	
			confirmVoteChoices();
		}else{
			setAllVotes(index);
		}
	}
	/**
	 * Hiding only sets the bulk-choice layout to GONE. Showing also binds the four buttons to this
	 * fragment with their index tags, and repeated calls just set the same listeners and tags.
	 */
	public void setVoteSelectVisible(boolean b){
		LinearLayout voteSelectLayout = (LinearLayout)rootView.findViewById(ViewIds.layout_vote_select);
		if ( !b ){
			voteSelectLayout.setVisibility(View.GONE);
		}else{
			voteSelectLayout.setVisibility(View.VISIBLE);
			Button approveButton = (Button)voteSelectLayout.findViewById(ViewIds.btn_approve);
			Button oppositionButton = (Button)voteSelectLayout.findViewById(ViewIds.btn_opposition);
			Button forfeitButton = (Button)voteSelectLayout.findViewById(ViewIds.btn_forfeit);
			approveButton.setOnClickListener(this);
			approveButton.setTag(0);
			oppositionButton.setOnClickListener(this);
			oppositionButton.setTag(1);
			forfeitButton.setOnClickListener(this);
			forfeitButton.setTag(2);
			nextButton.setOnClickListener(this);
			nextButton.setTag(3);
		}
	}
	
	/**
	 * Inflates one row per item into itemsLayout, in list order. Rows with an empty matter id keep
	 * their text but hide the button. Otherwise a prior VOTE_DESC shows as already voted with
	 * VOTE_CODE as its hint. An empty one shows the placeholder with no hint, which saveVoteStates
	 * then stores as abstain.
	 */
	public void addMatterItems(ArrayList<TDCCMattersItem> items , LinearLayout itemsLayout){
		LinearLayout[] itemLayout = new LinearLayout[items.size()];
		for(int i = 0 ; i < items.size(); i++){
			itemLayout[i] = (LinearLayout)activity2.getLayoutInflater().inflate(LayoutIds.elec_vote_main_detail_item,null);
			TextView text = (TextView)itemLayout[i].findViewById(ViewIds.tv_detail_item_text);
			text.setText(items.get(i).getDESCRIBE());
			DratetoButton button = (DratetoButton)itemLayout[i].findViewById(ViewIds.btn_detail_item_vote);
			
			final String matterId = items.get(i).getMATTER_ID();
			String voteDesc = items.get(i).getVOTE_DESC();
			
			if(!matterId.equals("")){
				
				if ( !voteDesc.equals("") ){
					button.setText(voteDesc);
					button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_VOTED) );
					button.setHint(items.get(i).getVOTE_CODE());
				}else{
					button.setText("請表決");
					button.setBackgroundResource( SkinUtility.getSkinColor(ThemeColors.BG_UNVOTED) );
				}
				
				button.setTag(matterId);
				
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showVoteChoiceDialog((DratetoButton) view);
					}
				});
				
				voteButtons.add(button);
			
			}else{
				button.setVisibility(View.GONE);
			}
			itemsLayout.addView(itemLayout[i]);
		}
	}
	
	protected void addOtherMatters(){
		ArrayList<TDCCMattersItem> items = parseMatters( otherMattersJson );
		LinearLayout otherContextLayout = (LinearLayout)rootView.findViewById(ViewIds.layout_detail_other_matters_context);
		addMatterItems(items , otherContextLayout);
	}
	public void bindViewData(){
		
		this.titleView.setText(this.voteItems.getTitle());
		// The meeting date goes through formatMeetingDate only when it has exactly 8 characters;
		// otherwise it is shown as given.
		if (meetingDateView != null){
			String date = voteItems.getMEETING_DATE();
			if (date != null && date.length() == 8){
				String fomatedDate = this.formatMeetingDate(date);
				meetingDateView.setText(fomatedDate);
			}else
				meetingDateView.setText(voteItems.getMEETING_DATE());
		}
		
		TextView accountButton = (TextView)rootView.findViewById(ViewIds.tv_vote_account_name);
		TextView accountText = (TextView)rootView.findViewById(ViewIds.tv_vote_account_no);
		TextView weightText = (TextView)rootView.findViewById(ViewIds.tv_vote_account_weight_votes);
		accountButton.setText(voteItems.getAccountName());
		accountText.setText(voteItems.getACCOUNT_NO());
		weightText.setText(WeightFormat.getNewFormat(voteItems.getWeightedVotes()));
		
		// Overrides the base weighted votes: a non-empty MATTER_VOTE_AMOUNT from Rs wins,
		// otherwise the one from Rs005, otherwise the value set above stays.
		if (voteItems.getRs() != null && voteItems.getRs().getMATTER_VOTE_AMOUNT() != null && !voteItems.getRs().getMATTER_VOTE_AMOUNT().equals("")){
			String getRs = voteItems.getRs().getMATTER_VOTE_AMOUNT();
			weightText.setText(WeightFormat.getNewFormat(getRs));
		}else if (voteItems.getRs005() != null && voteItems.getRs005().getMATTER_VOTE_AMOUNT() != null && !voteItems.getRs005().getMATTER_VOTE_AMOUNT().equals("")){
			String getRs005 = voteItems.getRs005().getMATTER_VOTE_AMOUNT();
			weightText.setText(WeightFormat.getNewFormat(getRs005));
		}
		try {
			String itemName = otherMattersJson.getString("ITEM_NAME");
			this.itemNameText.setText(itemName);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		addOtherMatters();
		
		setVoteSelectVisible(true);
		
		// After the vote has started (isFix, read in onCreate), the information comes as a string
		// from Rs005. Before that, the JSON array from Rs is parsed into informationItems, which
		// stays unset when the array is null.
		if(isVoteStarted){
			informationText = voteItems.getRs005().getInfomationString();
		}else{
			informationArray = voteItems.getRs().getInfomation();
			if (informationArray != null){
				informationItems = parseInformation(informationArray);
			}
		}
	}
	ArrayList<InfomationItem> informationItems;
	/**
	 * Builds one InfomationItem per array element, and each of FILE_URE, FILE_NAME and
	 * FILE_CREATE_TIME defaults to an empty string when missing. An element that is not an object
	 * still yields an item with all three empty, because the exception from getJSONObject falls
	 * into the same inner catches.
	 */
	protected ArrayList<InfomationItem> parseInformation(JSONArray array){
		ArrayList<InfomationItem> items = new ArrayList<InfomationItem>();
		try{
			for (int i = 0; i < array.length(); i ++){
				InfomationItem item = new InfomationItem();
				String FILE_URE = "";
				try{
					FILE_URE = array.getJSONObject(i).getString("FILE_URE");
				}catch(JSONException e){
					
				}
				
				String FILE_NAME = "";
				try{
					FILE_NAME = array.getJSONObject(i).getString("FILE_NAME");
				}catch(JSONException e){
					
				}
				
				String FILE_CREATE_TIME = "";
				try{
					FILE_CREATE_TIME = array.getJSONObject(i).getString("FILE_CREATE_TIME");
				}catch(JSONException e){
					
				}
				
				item.setFILE_CREATE_TIME(FILE_CREATE_TIME);
				item.setFILE_NAME(FILE_NAME);
				item.setFILE_URE(FILE_URE);
				items.add(item);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return items;
	}
	/**
	 * Reads ITEM_LIST into TDCCMattersItems, with every field defaulting to an empty string, so
	 * callers can test MATTER_ID with equals(""). A null object or a missing ITEM_LIST ends in the
	 * outer catch and returns an empty list, giving a page with no rows.
	 */
	protected ArrayList<TDCCMattersItem> parseMatters(JSONObject otherMatterJson){
		ArrayList<TDCCMattersItem> items = new ArrayList<TDCCMattersItem>();
		try {
			JSONArray array = otherMatterJson.getJSONArray("ITEM_LIST");
			for(int i = 0 ; i < array.length() ; i++){
				TDCCMattersItem item = new TDCCMattersItem();
				
				String DESCRIBE = "";
				try{
					DESCRIBE = array.getJSONObject(i).getString("DESCRIBE");
				}catch(JSONException e){
					
				}
				
				String MATTER_ID = "";
				try{
					MATTER_ID = array.getJSONObject(i).getString("MATTER_ID");
				}catch(JSONException e){
					
				}
				
				String VOTE_CODE = "";
				try{
					VOTE_CODE = array.getJSONObject(i).getString("VOTE_CODE");
				}catch(JSONException e){
					
				}
				
				
				String VOTE_DESC = "";
				try{
					VOTE_DESC = array.getJSONObject(i).getString("VOTE_DESC");
				}catch(JSONException e){
					
				}
				
				
				item.setDESCRIBE(DESCRIBE);
				item.setMATTER_ID(MATTER_ID);
				item.setVOTE_CODE(VOTE_CODE);
				item.setVOTE_DESC(VOTE_DESC);
				items.add(item);
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is copied from the shared voteItems once per fragment instance; onCreateView then
		// relies on isVoteStarted and otherMattersJson being set.
		this.isVoteStarted = this.voteItems.isFix();
		this.weightedVotes = this.voteItems.getWeightedVotes();
		this.otherMattersJson = this.voteItems.getJSONOther();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before the super call and before every findViewById below, all of which search
		// this layout.
		rootView = inflater.inflate(LayoutIds.elec_vote_other_matters, container,
				false);
		
		super.onCreateView(inflater, container, savedInstanceState);
		this.bindButtons(true, true);
		this.setMenuButtonVisible(false, null);
		
		this.setMessageText(ACCInfo.A2("ELECVOTE_TITLE_OTHER_TEXT"));
		
		titleView = (TextView)rootView.findViewById(ViewIds.tv_vote_title_text);
		meetingDateView = (TextView)rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);
		
		this.itemNameText = (TextView)rootView.findViewById(ViewIds.tv_vote_detail_other_matters);
		
		TextView btn_browse_data = (TextView)rootView.findViewById(ViewIds.btn_browse_data);
		btn_browse_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInformationFiles();
			}
		});
		
		// Reset here because addMatterItems appends: when the view is recreated after returning
		// from the confirm page, the list would otherwise keep buttons of the discarded view.
		voteButtons = new ArrayList<DratetoButton>();
		loadOtherFlag();
		bindViewData();
		return rootView;
		
	}
}
