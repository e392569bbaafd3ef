/*
 * Shows the electronic-voting rules text with its version, taking the content from fragment
 * arguments or, if that is empty, from a login (TDCC001) response. Content and version are held in
 * static fields, so they outlive any one instance. Agreeing replaces this fragment with the vote
 * main screen and sets isPendingExit, which hides both buttons whenever the view is rebuilt while
 * that flag is set.
 */
package app.vote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.responsedata.TDCC001Data;
import com.drateto.securities.vote.tel.BaseRSTel;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

public class RuleFragment extends ElecVoteFragment {
	TextView contextView;
	TextView versionView;
	/**
	 * Static, so the text persists across instances; a new instance created without arguments
	 * shows the last stored content.
	 */
	private static String ruleContext = "";
	private static String ruleVersion = "";

	private void showRule(String context, String version) {
		contextView = (TextView) rootView
				.findViewById(ViewIds.tv_vote_rule_context);
		versionView = (TextView) rootView
				.findViewById(ViewIds.tv_vote_rule_version);
		// The server marks line breaks with <br/>, which are turned into newlines for the
		// TextView.
		context = context.replace("<br/>", "\n");
		contextView.setText(context);
		// An empty version leaves the version label unchanged instead of showing a bare prefix.
		if (!version.equals("")) {
			version = "版次：" + version;
			versionView.setText(version);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Read before super.onCreate so the static fields are filled before onCreateView
			// displays them.
			ruleContext = getArguments().getString("CONTEXT");
			ruleVersion = getArguments().getString("VERSION");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds.elec_vote_rule, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		bindBackButton();

		setMessageText(ACCInfo.getMessage("ELECVOTE_TITLE_RULE_TEXT"));

		setMenuButtonVisible(false, null);

		// 法條顯示
		showRule(ruleContext, ruleVersion);

		// 同意按鈕
		LinearLayout agreeBtn = (LinearLayout) rootView
				.findViewById(ViewIds.layout_vote_rule_agree);
		LinearLayout undoBtn = (LinearLayout) rootView
				.findViewById(ViewIds.layout_vote_rule_agree_no);

		if (isPendingExit) {
			agreeBtn.setVisibility(View.GONE);
			undoBtn.setVisibility(View.GONE);
		} else {
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPendingExit = true;

					VoteMainFragment mainFragment = new VoteMainFragment();
					// Swaps the vote main screen into this fragment's own container and adds it to
					// the back stack, so Back can return to this screen.
					getFragmentManager().beginTransaction()
							.replace(getId(), mainFragment, "VoteMain")
							.addToBackStack("VoteMain").commit();
				}
			});

			undoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}



		// Empty content means no rules were passed in, so a login request is made; its TDCC001
		// response supplies the text.
		if (ruleContext.equals("")) {
			//若無法條內容，重新登入以獲取法規內容
			requestLogin();
		}
		return rootView;
	}

	@Override
	public void onRSFinish(BaseRSTel tel) {
		super.onRSFinish(tel);

		if (tel.getTelName().equals("TDCC001")) {
			if (tel.returnCode.equals("0000")) {
				//更新 Session ID
				requestMaker.setSessionID(tel.sessionID);
				TDCC001Data data = new TDCC001Data(tel.jsonObj.toString());
				ruleVersion = data.getLAW_VERSION();
				showRule(data.getLAW_CONTENT(), data.getLAW_VERSION());
			}
		}
	}
}
