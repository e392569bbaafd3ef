package app.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.dialog.DialogHelper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.tel.BaseRSTel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shareholder meetings found by the search of VoteMainFragment (arguments SECURITIES, the
 * stock searched for, and VOTE_STATUS: U not voted, V voted, E all), asked from the server with
 * TDCC002. A meeting not voted yet opens the vote (ElecVoteDetailFragment); a voted one offers
 * 修改投票 and 撤銷投票, each opening its detail (VoteMainDetailFragment, FIX or DELETE); any other
 * its record (VoteRecordDetailFragment).
 */
public class VoteListFragment extends ElecVoteFragment {

	private String securities = "";
	private String voteStatus = "U";
	private final ArrayList<JSONObject> meetings = new ArrayList<JSONObject>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			securities = getArguments().getString("SECURITIES", "");
			voteStatus = getArguments().getString("VOTE_STATUS", "U");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(activity2);
		rootView = listView;
		super.onCreateView(inflater, container, savedInstanceState);
		setMessageText(ACCInfo.getText("ELECVOTE_TITLE_VOTE_TEXT"));
		setMenuButtonVisible(false, null);
		bindButtons(false, false);
		adapter = new ArrayAdapter<String>(activity2, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMeeting(meetings.get(position));
			}
		});
		requestMeetings();
		return rootView;
	}

	private void requestMeetings() {
		JSONObject content = new JSONObject();
		try {
			content.put("ID_NO", userInfo == null ? "" : userInfo.getIdNo());
			content.put("SECURITIES", securities);
			content.put("VOTE_STATUS", voteStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest("002", requestMaker.getAllRequestDataObject("TDCC002", content));
	}

	@Override
	public void onRSFinish(BaseRSTel response) {
		super.onRSFinish(response);
		if (!response.getTelName().equals("TDCC002") || !response.returnCode.equals("0000")) {
			return;
		}
		meetings.clear();
		adapter.clear();
		JSONArray list = response.data == null ? null : response.data.optJSONArray("LIST");
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject meeting = list.optJSONObject(i);
			if (meeting == null) {
				continue;
			}
			meetings.add(meeting);
			adapter.add(getJsonString(meeting, "STOCK_ID") + " " + getJsonString(meeting, "STOCK_NAME") + "  "
					+ formatMeetingDate(getJsonString(meeting, "MEETING_DATE")));
		}
	}

	private void openMeeting(JSONObject meeting) {
		// a meeting opened from the list starts on a ballot of its own
		voteItems.init();
		final Bundle args = new Bundle();
		args.putString("STOCK_ID", getJsonString(meeting, "STOCK_ID"));
		args.putString("MEETING_DATE", getJsonString(meeting, "MEETING_DATE"));
		args.putString("ACCOUNT_NO", getJsonString(meeting, "ACCOUNT_NO"));
		String state = getJsonString(meeting, "VOTE_STATUS");
		args.putString("STATE", state);
		if (state.equals("U") || state.equals("")) {
			args.putBoolean("FIX", false);
			open(new ElecVoteDetailFragment(), args, "VoteMainDetailVote"); // the vote page's entry, which 投票確認's 修改 returns to
		} else if (state.equals("V")) {
			// a voted meeting: 修改投票 (FIX) or 撤銷投票 (DELETE), each on VoteMainDetailFragment
			final String[] ways = {ACCInfo.getText("ELECVOTE_FIX_CONTEXT_TEXT"), ACCInfo.getText("ELECVOTE_REVOCATION_TEXT")};
			dialog = DialogHelper.showChoiceDialog(activity2, ways, null, true, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					args.putBoolean(position == 0 ? "FIX" : "DELETE", true);
					open(new VoteMainDetailFragment(), args, "VoteMainDetail");
				}
			});
			dialog.show();
		} else {
			open(new VoteRecordDetailFragment(), args, "VoteMainDetail");
		}
	}

	private void open(Fragment next, Bundle args, String entry) {
		next.setArguments(args);
		getFragmentManager().beginTransaction().replace(getId(), next, entry)
				.addToBackStack(entry).commit();
	}
}
