package app.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.drateto.function.BaseStockFragment;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.SignCAException;
import com.drateto.securities.vote.connection.ConnectionManager;
import com.drateto.securities.vote.connection.ConnectionRSListener;
import com.drateto.securities.vote.object.CandidateItem;
import com.drateto.securities.vote.object.InfomationItem;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.vote.util.MakeReauestData;
import com.drateto.securities.vote.util.VoteItemUtility;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoButton;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.DialogHelper;
import app.ui.colors.ThemeColors;
import app.util.CertSignFacade;
import com.drateto.variable.utility.SkinUtility;

/**
 * Base of the e-voting screens. It holds what the screens share: the vote record being filled in
 * (voteItems, kept across the screens of one vote), the request maker and the sending of TDCC
 * requests (each reply comes back to onRSFinish, onRSFail or onRSLogout), the action bar with its
 * back, menu, next and cancel buttons, the vote header views and the common dialogs.
 */
public class ElecVoteFragment extends BaseStockFragment implements ConnectionRSListener {

	/** The vote being filled in, shared by the screens of one vote. */
	protected static VoteItemUtility voteItems = new VoteItemUtility();
	/** Information files of the current meeting (from TDCC003). */
	public static ArrayList<InfomationItem> infoItems;
	/** The information file link when the reply gave one plain string. */
	public static String infoUrl = "";
	public static String infoTitle = "";
	/** Contact data status of the TDCC001 reply ("1": the vote data page opens once). */
	public static String tdccVersion;
	public static boolean isDebug;
	public static boolean isSessionActive;
	public static boolean isPendingExit;
	public static boolean isReturnToSelect;
	public static boolean isCandidateEnabled = true;
	/** Set once a ballot was handed in, so a screen shown again reloads its rows. */
	protected static boolean isVoteSubmitted;

	protected Activity activity2;
	protected ACCInfo accInfo;
	protected UserInfo userInfo;
	protected Properties variableProps;
	protected MakeReauestData requestMaker = MakeReauestData.getInstance();
	protected View rootView;
	protected View actionBarView;
	protected Dialog dialog;
	protected ListView listView;
	protected TextView titleView;
	protected TextView meetingDateView;
	protected TextView accountNameView;
	protected TextView accountNoView;
	protected TextView weightedVotesView;
	protected Button backButton;
	protected Button nextButton;
	protected Button cancelButton;
	protected Button btnNext;
	/** The vote opened to be changed: the FIX argument of ElecVoteDetailFragment, voteItems.isFix() on the pages after it. */
	protected boolean isVoteStarted;
	protected boolean hasVoteData;
	/** The vote opened to be changed (voteItems.isFix()). */
	protected boolean isFix;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity2 = activity;
		accInfo = ACCInfo.getInstance();
		userInfo = UserGroup.getInstance().getCurrentUser();
		variableProps = AppConfigHelper.getMessages(activity);
		// the e-voting hosts as the broker's settings name them (TDCC_URL_OFFICIAL ...)
		HttpUtility.getInstance().setupUrl(activity, com.drateto.trade.account.TPLibAdapter.getInstanceFor(activity));
	}

	/**
	 * Puts a new vote action bar up each time the screen's view is made (its buttons carry the
	 * tags the screens look them up by, which a screen's 下一步 changes) and hands back rootView,
	 * which the screen inflates before it calls this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		actionBarView = inflater.inflate(com.drateto.function.R.layout.actionbar_elec_vote, null);
		backButton = (Button) actionBarView.findViewWithTag("BtnBack");
		nextButton = (Button) actionBarView.findViewWithTag("BtnNext");
		cancelButton = (Button) actionBarView.findViewById(com.drateto.function.R.id.btn_vote_cancel);
		btnNext = nextButton;
		bindBackButton();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(actionBarView);
		}
		return rootView;
	}

	// ==================== action bar ====================

	/** The back button leaves the screen. */
	protected void bindBackButton() {
		Button button = (Button) actionBarView.findViewWithTag("BtnBack");
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
	}

	/** Shows or hides the next and cancel buttons. */
	protected void bindButtons(boolean isNextShow, boolean isCancelShow) {
		if (nextButton != null) {
			nextButton.setVisibility(isNextShow ? View.VISIBLE : View.INVISIBLE);
		}
		if (cancelButton != null) {
			cancelButton.setVisibility(isCancelShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Shows or hides the menu button; a listener, when given, handles its clicks. */
	protected void setMenuButtonVisible(boolean visible, View.OnClickListener listener) {
		View menuButton = actionBarView == null ? null : actionBarView.findViewWithTag("BtnMenu");
		if (menuButton != null) {
			menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (listener != null) {
				menuButton.setOnClickListener(listener);
			}
		}
	}

	/** The title in the action bar. */
	protected void setMessageText(String text) {
		View title = actionBarView == null ? null : actionBarView.findViewWithTag("Text");
		if (title instanceof TextView) {
			((TextView) title).setText(text);
		}
	}

	/** Leaves this screen for the one under it. */
	protected void goBack() {
		FragmentManager manager = getFragmentManager();
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else if (activity2 != null) {
			activity2.onBackPressed();
		}
	}

	// ==================== vote header ====================

	/** Title, meeting date, account name and number and the weighted votes of the vote. */
	protected void bindVoteInfo() {
		if (titleView != null) {
			titleView.setText(voteItems.getTitle());
		}
		if (meetingDateView != null) {
			String date = voteItems.getMEETING_DATE();
			meetingDateView.setText(date != null && date.length() == 8 ? formatMeetingDate(date) : date);
		}
		if (accountNameView != null) {
			accountNameView.setText(voteItems.getAccountName());
		}
		if (accountNoView != null) {
			accountNoView.setText(voteItems.getACCOUNT_NO());
		}
		if (weightedVotesView != null) {
			weightedVotesView.setText(com.drateto.securities.vote.util.WeightFormat.getNewFormat(voteItems.getWeightedVotes()));
		}
	}

	/** "yyyyMMdd" as "yyyy/MM/dd"; any other text as it is. */
	protected String formatMeetingDate(String date) {
		if (date == null || date.length() != 8) {
			return date;
		}
		return date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
	}

	/** The text of key, "" when it is missing. */
	protected String getJsonString(JSONObject json, String key) {
		return json == null ? "" : json.optString(key, "");
	}

	/** Shows the saved choice (hint A, O or C) of a vote button as its word. */
	protected void updateVoteButton(DratetoButton button) {
		CharSequence hint = button.getHint();
		String code = hint == null ? "" : hint.toString();
		if (code.equals("A")) {
			button.setText("贊成");
		} else if (code.equals("O")) {
			button.setText("反對");
		} else if (code.equals("C")) {
			button.setText("棄權");
		} else {
			return;
		}
		button.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.BG_VOTED));
	}

	/** One vote entry (the candidate's own weighted votes) appended to arr. */
	protected void appendCandidateJson(JSONArray arr, CandidateItem item) {
		JSONObject json = new JSONObject();
		try {
			json.put("ID_NO", item.getID_NO());
			json.put("ACCOUNT_NO", item.getACCOUNT_NO());
			json.put("NAME", item.getNAME());
			json.put("CANDIDATE_TYPE", item.getCANDIDATE_TYPE());
			json.put("IDENTITY_TYPE", item.getIDENTITY_TYPE());
			json.put("AGENCY_NAME", item.getAGENCY_NAME());
			json.put("WEIGHTED_VOTES", item.getWEIGHTED_VOTES());
			json.put("ID_NO_SEQ", item.getID_NO_SEQ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arr.put(json);
	}

	/** The text of edit, or def when it is empty. */
	protected String textOrDefault(EditText edit, String def) {
		if (edit == null || edit.getText() == null || edit.getText().toString().trim().equals("")) {
			return def;
		}
		return edit.getText().toString().trim();
	}

	/** Copies what the row's fields hold into item. */
	protected void fillCandidateItem(CandidateRow row, CandidateItem item) {
		item.setACCOUNT_NO(textOrDefault(row.accountNoEdit, ""));
		item.setID_NO(textOrDefault(row.idNoEdit, ""));
		item.setNAME(textOrDefault(row.nameEdit, ""));
		item.setAGENCY_NAME(textOrDefault(row.agencyNameEdit, ""));
		item.setWEIGHTED_VOTES(textOrDefault(row.weightEdit, "0"));
		if (row.candidateTypeView != null) {
			item.setCANDIDATE_TYPE(row.candidateTypeView.getTag() == null ? "" : row.candidateTypeView.getTag().toString());
			item.setCANDIDATE_TYPE_DESC(row.candidateTypeView.getText().toString());
		}
		if (row.identityTypeView != null) {
			Object type = row.identityTypeView.getTag();
			item.setIDENTITY_TYPE(type == null || type.equals("N") ? "" : type.toString());
			item.setIDENTITY_TYPE_DESC(row.identityTypeView.getText().toString());
		}
	}

	/**
	 * The identity type chosen in the list of IdentityTypeClickListener / IdentityTypePicker
	 * (0 natural person, 1 juristic person, 2 its representative, 3 to 5 the same for foreign
	 * ones): its number goes into the type view's tag, idNo gets value, and the agency name can be
	 * typed only for a representative.
	 */
	protected void applyVoteType(int position, String value, TextView typeView, EditText idNoEdit, EditText agencyNameEdit) {
		typeView.setTag(String.valueOf(position + 1));
		if (idNoEdit != null) {
			idNoEdit.setText(value);
		}
		if (agencyNameEdit != null) {
			boolean representative = position == 2 || position == 5;
			agencyNameEdit.setEnabled(representative);
			if (!representative) {
				agencyNameEdit.setText("");
			}
		}
	}

	/** Checks the accounts of the candidates typed in with the server (TDCC008). */
	protected void showVoteConfirm(ArrayList<CandidateItem> candidates) {
		requestAccountInfo(candidates);
	}

	/**
	 * The TDCC008 reply: an entry with a message stops the vote and shows it; otherwise the names
	 * the server found are written into the candidates and into votes, and onValidationPassed goes
	 * on.
	 */
	protected void validateAccounts(JSONArray list, ArrayList<CandidateItem> byAccount, ArrayList<CandidateItem> byId, JSONArray votes) {
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.optJSONObject(i);
				if (entry == null) {
					continue;
				}
				String message = getJsonString(entry, "MESSAGE");
				if (!message.equals("")) {
					showErrorMessage(message);
					return;
				}
				applyAccount(entry, byAccount);
				applyAccount(entry, byId);
				if (votes != null) {
					for (int k = 0; k < votes.length(); k++) {
						JSONObject vote = votes.optJSONObject(k);
						if (vote != null && matches(entry, vote.optString("ACCOUNT_NO"), vote.optString("ID_NO"))) {
							try {
								vote.put("NAME", getJsonString(entry, "NAME"));
								vote.put("ID_NO_SEQ", getJsonString(entry, "ID_NO_SEQ"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		onValidationPassed();
	}

	private void applyAccount(JSONObject entry, ArrayList<CandidateItem> items) {
		if (items == null) {
			return;
		}
		for (CandidateItem item : items) {
			if (matches(entry, item.getACCOUNT_NO(), item.getID_NO())) {
				item.setNAME(getJsonString(entry, "NAME"));
				item.setID_NO_SEQ(getJsonString(entry, "ID_NO_SEQ"));
			}
		}
	}

	private boolean matches(JSONObject entry, String accountNo, String idNo) {
		String account = getJsonString(entry, "ACCOUNT_NO");
		String id = getJsonString(entry, "ID_NO");
		return (!account.equals("") && account.equals(accountNo)) || (!id.equals("") && id.equals(idNo));
	}

	/** The ballot is accepted: on to the confirm page. */
	protected void onValidationPassed() {
		getFragmentManager().beginTransaction().replace(getId(), new VoteDetailFragment2(), "VoteMainDetailConfirm")
				.addToBackStack(null).commit();
	}

	/** A director ballot needs at least one vote. */
	protected boolean checkDirectorVotes(String electionFnCode) {
		return checkVotes(voteItems.getJSONArrayDirectorVote());
	}

	/** A supervisor ballot needs at least one vote. */
	protected boolean checkSupervisorVotes(String electionFnCode) {
		return checkVotes(voteItems.getJSONArraySupervisorVote());
	}

	private boolean checkVotes(JSONArray votes) {
		if (votes == null || votes.length() == 0) {
			showErrorMessage(ACCInfo.getMessage("ELECVOTE_VOTE_EMPTY_TEXT"));
			return false;
		}
		return true;
	}

	/** Keeps the focused field in sight when the soft keyboard changes the layout. */
	protected void addLayoutListener() {
		if (rootView == null) {
			return;
		}
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View focused = rootView.findFocus();
				if (focused != null) {
					focused.requestRectangleOnScreen(new android.graphics.Rect(0, 0, focused.getWidth(), focused.getHeight()));
				}
			}
		});
	}

	// ==================== requests ====================

	/** The request body of telName around its data. */
	protected String buildRequestBody(String telName, String data) {
		return requestMaker.getAllRequestData(telName, data);
	}

	/** Sends a TDCC request (code "001" for TDCC001 ...); the reply comes to onRSFinish. */
	protected void sendRequest(String code, String data) {
		showLoading();
		ConnectionManager manager = new ConnectionManager();
		manager.connListener = this;
		String url = HttpUtility.getInstance().getUrl_Tdcc() + "/" + HttpUtility.getInstance().getTdccStr() + code;
		manager.setUrl(url);
		if (url.startsWith("https")) {
			manager.sendRQSsl(activity2, data);
		} else {
			manager.sendRQ(activity2, data);
		}
	}

	/** Asks the server (TDCC008) for the accounts of the candidates typed in. */
	protected void requestAccountInfo(ArrayList<CandidateItem> candidates) {
		JSONObject content = new JSONObject();
		JSONArray list = new JSONArray();
		try {
			content.put("STOCK_ID", voteItems.getSTOCK_ID());
			content.put("MEETING_DATE", voteItems.getMEETING_DATE());
			for (CandidateItem item : candidates) {
				JSONObject one = new JSONObject();
				one.put("ACCOUNT_NO", item.getACCOUNT_NO());
				one.put("ID_NO", item.getID_NO());
				one.put("NAME", item.getNAME());
				list.put(one);
			}
			content.put("LIST", list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest("008", requestMaker.getAllRequestDataObject("TDCC008", content));
	}

	/** Tells the server (TDCC009) that the user leaves e-voting. */
	protected void requestTdcc009() {
		JSONObject content = new JSONObject();
		try {
			content.put("ID_NO", userInfo == null ? "" : userInfo.getIdNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest("009", requestMaker.getAllRequestDataObject("TDCC009", content));
	}

	/** Starts e-voting again from its first screen (login, rules). */
	protected void requestLogin() {
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			manager.beginTransaction().replace(getId(), new VoteFirstFragment(), "VoteFirst").commit();
		}
	}

	/** The user's id number signed with the certificate; "" when it cannot be signed. */
	protected String generateSignature() {
		if (userInfo == null) {
			return "";
		}
		try {
			String sign = CertSignFacade.signData(activity2, ACCInfo.getInstance().getPid(), userInfo.getIdNo(),
					userInfo.getIdNo(), true);
			return sign == null ? "" : sign;
		} catch (SignCAException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onRSFinish(BaseRSTel response) {
		hideLoading();
		if (response != null && response.sessionID != null && !response.sessionID.equals("")) {
			requestMaker.setSessionID(response.sessionID);
		}
	}

	@Override
	public void onRSFail(String message) {
		hideLoading();
		showErrorMessage(message);
	}

	/** The session has ended: the message, then back out of e-voting. */
	@Override
	public void onRSLogout(String message) {
		hideLoading();
		isSessionActive = false;
		sendMessageWithCode(1, message, Gravity.CENTER);
	}

	// ==================== dialogs ====================

	/** A message with one OK button. */
	protected void showErrorMessage(String message) {
		if (activity2 == null) {
			return;
		}
		dialog = DialogHelper.createMessageDialog(activity2, message);
		dialog.show();
	}

	/**
	 * A message with one OK button, its text placed by gravity; code 1 leaves the screen when it
	 * is closed.
	 */
	protected void sendMessageWithCode(final int code, String message, int gravity) {
		if (activity2 == null) {
			return;
		}
		dialog = DialogHelper.createMessageDialog(activity2, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if (code == 1) {
					goBack();
				}
			}
		}, false);
		View text = dialog.findViewById(android.R.id.message);
		if (text instanceof TextView) {
			((TextView) text).setGravity(gravity);
		}
		dialog.show();
	}

	/** The result of a request under title, with one button that returns to the vote list. */
	protected void showSimpleStatus(String title, String context, String message, String buttonText) {
		showStatus(title, context + "\n" + message, buttonText);
	}

	/** The result of a vote: the ticket line, the message and the lottery line. */
	protected void showVoteStatusDialog(String title, String ticket, String message, String ticketMsg, String buttonText) {
		StringBuilder text = new StringBuilder();
		if (ticket != null && !ticket.equals("") && !ticket.equals(message)) { // the server's message as the ticket line shows once
			text.append(ticket).append("\n");
		}
		text.append(message);
		if (ticketMsg != null && !ticketMsg.equals("")) {
			text.append("\n").append(ticketMsg);
		}
		showStatus(title, text.toString(), buttonText);
	}

	private void showStatus(String title, String message, String buttonText) {
		if (activity2 == null) {
			return;
		}
		dialog = DialogHelper.createMessageDialog(activity2, -999, title, message, buttonText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						leaveVote();
					}
				}, false);
		dialog.show();
	}

	/** Drops the vote being filled in and returns to the vote list. */
	protected void cancelVote() {
		voteItems = new VoteItemUtility();
		voteItems.init();
		leaveVote();
	}

	/** Returns to the vote list ("VoteMainSelect"), or leaves the screen when there is none. */
	protected void leaveVote() {
		FragmentManager manager = getFragmentManager();
		if (manager == null) {
			return;
		}
		if (!manager.popBackStackImmediate("VoteMainSelect", 0)) {
			goBack();
		}
	}

	/** Opens url (a page or a file) in the viewer the system offers; title heads the chooser. */
	protected void openInfoBrowser(String url, String title, boolean direct) {
		if (activity2 == null || url == null || url.equals("")) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			activity2.startActivity(direct ? intent : Intent.createChooser(intent, title));
		} catch (android.content.ActivityNotFoundException e) {
			showErrorMessage(url);
		}
	}

	/** Opens url of the voting service with this session's id appended. */
	protected void openBrowseView(String url, String title, boolean direct, String sessionId) {
		if (url == null || url.equals("")) {
			return;
		}
		String sessionUrl = sessionId == null || sessionId.equals("") ? url
				: url + (url.contains("?") ? "&" : "?") + "sessionID=" + Uri.encode(sessionId);
		openInfoBrowser(sessionUrl, title, direct);
	}

	/** Lets the user pick one of the meeting's information files and opens it. */
	protected void showInformationFiles() {
		if (infoItems == null || infoItems.isEmpty()) {
			openInfoBrowser(infoUrl, infoTitle, false);
			return;
		}
		final String[] names = new String[infoItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = infoItems.get(i).getFILE_NAME();
		}
		dialog = DialogHelper.createListDialog(activity2, names, null, true, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				openInfoBrowser(infoItems.get(position).getFILE_URE(), names[position], false);
			}
		});
		dialog.show();
	}

	/** Shows the browse-data button only when the meeting has information files or a link. */
	protected void showInformationFiles2() {
		View browse = rootView == null ? null : rootView.findViewById(com.drateto.function.R.id.btn_browse_data);
		if (browse != null) {
			boolean hasFiles = (infoItems != null && !infoItems.isEmpty()) || (infoUrl != null && !infoUrl.equals(""));
			browse.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
		}
	}
}
