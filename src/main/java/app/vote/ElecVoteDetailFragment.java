/*
 * Shows an electronic-vote detail page where one choice is applied to every vote button at once,
 * then moves on to the next voting page. onCreate reads the FIX argument into isVoteStarted, and
 * onCreateView builds the view, binds the action bar and sets hasVoteData from the stored vote
 * object. When fillVoteInfo runs, it renders the matters and calls onDetailLoaded, which wires the
 * choice and Next buttons to onClick. Each button keeps its choice as a one-letter hint.
 * saveVoteHints and fillVoteHints copy these hints to and from the shared vote JSON object, keyed
 * by button tag.
 */
package app.vote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.ui.colors.ThemeColors;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.util.WeightFormat;
import com.drateto.widget.DratetoButton;
import com.drateto.variable.utility.SkinUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three choice buttons and the Next button, and tells them
 * apart by the integer tags set in onDetailLoaded.
 */
public class ElecVoteDetailFragment extends VoteDetailFragment implements View.OnClickListener {

    private void initVoteState() {
        JSONObject voteObj = voteItems.getJSONObjectVote();

        // True only when the vote object exists and holds at least one key, so an empty object
        // counts as having no saved choices.
        if ((voteObj != null) && (voteObj.length() > 0)) {
            hasVoteData = true;
        } else {
            hasVoteData = false;
        }
    }

    @Override
    protected void bindButtons(boolean is_next_show, boolean is_cancel_show) {

        backButton = (Button) actionBarView.findViewWithTag("BtnBack");
        // The confirm dialog is kept in the dialog field because both of its listeners dismiss it
        // through that field rather than through their own argument.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = ACCInfo.getText("ELECVOTE_BACK_ALERT_TEXT");
                dialog = DialogHelper.createConfirmDialog(activity2, message, ACCInfo.getText("OK"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                                goBack();
                            }
                        }, ACCInfo.getText("CANCEL"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {

                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });

        // Cancel Button
        cancelButton = (Button) actionBarView.findViewById(ViewIds.btn_vote_cancel);
        // INVISIBLE, unlike GONE, keeps the button's space in the action bar, so the layout does
        // not shift when it is hidden.
        if (is_cancel_show) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String message = ACCInfo.getText("ELECVOTE_CANCEL_TEXT");
                    // OK dismisses the dialog before cancelVote runs, and the other button only
                    // dismisses.
                    DialogHelper.showConfirmDialog(activity2, "提示", message, "確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelVote();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }

        // Next Button
        nextButton = (Button) actionBarView.findViewWithTag("BtnNext");
        // Only visibility is set here; the Next click listener and its tag 3 are attached later in
        // onDetailLoaded.
        if (is_next_show) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    private void confirmVote() {
        int count = 0;
        // Counts the buttons whose label is still the placeholder "請表決", which setVoteChoice
        // replaces with a choice label. For example, if 2 buttons still show it, count is 2 and
        // "{0}" in the message becomes "2".
        for (int i = 0; i < voteButtons.size(); i++) {
            if (voteButtons.get(i).getText().toString().equals("請表決")) {
                count += 1;
            }
        }

        if (count == 0) {
            goToConfirmPage();
        } else {
            String message = ACCInfo.getText("ELECVOTE_VOTE_NO_CHOICH_TEXT").replace("{0}", String.valueOf(count));

            // The first button proceeds anyway, and the second only closes the dialog so the
            // choices can be changed.
            DialogHelper.showConfirmDialog(activity2, "提示", message, "下一步", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    goToConfirmPage();
                    dialog.dismiss();
                }

            }, "修改投票", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).show();
        }

    }

    private void goToConfirmPage() {
        // Hints are written into the vote object before the next fragment replaces this one, so
        // the chosen letters are stored before leaving.
        saveVoteHints();
        // Routing order: with no director and no supervisor data, go to the other-matters page if
        // there is one and otherwise to the general confirm page; with supervisor data only, go to
        // the supervisor page; any director data goes to the director page. Each transaction
        // replaces this fragment's container and is added to the back stack, so Back returns here.
        if (director == null && supervisor == null) {

            if (otherMatters == null) {
                VoteDetailFragment2 fragment = new VoteDetailFragment2();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteConfirm").addToBackStack(null).commit();
            } else {//其他
                OtherMattersVoteFragment fragment = new OtherMattersVoteFragment();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteOther").addToBackStack(null).commit();
            }

        } else {
            if (director == null) {
                SupervisorVoteFragment fragment = new SupervisorVoteFragment();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteSupervisor").addToBackStack(null).commit();
            } else {
                ElectionVoteFragment fragment = new ElectionVoteFragment();
                getFragmentManager().beginTransaction().replace(getId(), fragment, "VoteMainDetailVoteDirector").addToBackStack(null).commit();
            }
        }
    }

    private void fillVoteHints() {

        JSONObject voteObj = voteItems.getJSONObjectVote();

        for (int i = 0; i < voteButtons.size(); i++) {
            DratetoButton button = voteButtons.get(i);
            try {
                // Reads the stored letter by the button's tag. A missing key makes getString throw
                // JSONException, which is logged, so that button keeps its current state while the
                // loop goes on to the rest.
                button.setHint(voteObj.getString(button.getTag().toString()));
                updateVoteButton(button);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void saveVoteHints() {

        for (int i = 0; i < voteButtons.size(); i++) {
            DratetoButton button = voteButtons.get(i);

            // Buttons without a tag have no key in the vote object and are skipped.
            if (button.getTag() != null) {

                JSONObject targetVoteJSONObj = voteItems.getJSONObjectVote();
                // A button with no hint is stored as "C", the same letter setVoteChoice uses for
                // abstain.
                String value = button.getHint() != null ? button.getHint().toString() : "C";

                try {
                    targetVoteJSONObj.put(button.getTag().toString(), value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies one choice to every vote button: 0 sets "贊成"/"A", 1 sets "反對"/"O" and 2 sets
     * "棄權"/"C". Any other pos changes only the background, which is reset for each button in all
     * cases.
     */
    private void setVoteChoice(int pos) {
        for (int i = 0; i < voteButtons.size(); i++) {
            DratetoButton button = voteButtons.get(i);

            if (pos == 0) {
                button.setText("贊成");
                button.setHint("A");
            } else if (pos == 1) {
                button.setText("反對");
                button.setHint("O");

            } else if (pos == 2) {
                button.setText("棄權");
                button.setHint("C");
            }
            button.setBackgroundResource(SkinUtility.getSkinColor(ThemeColors.BUTTON_BACKGROUND));
        }
    }

    @Override
    public void onDetailLoaded(boolean isShow) {

        LinearLayout layout_vote_select = (LinearLayout) rootView.findViewById(ViewIds.layout_vote_select);

        // When hidden, no listeners or tags are set, so the choice buttons and Next stay unwired.
        if (!isShow) {
            layout_vote_select.setVisibility(View.GONE);
        } else {

            layout_vote_select.setVisibility(View.VISIBLE);

            Button btn_approve = (Button) layout_vote_select.findViewById(ViewIds.btn_approve);
            Button opposition = (Button) layout_vote_select.findViewById(ViewIds.btn_opposition);
            Button btn_forfeit = (Button) layout_vote_select.findViewById(ViewIds.btn_forfeit);

            btn_approve.setOnClickListener(this);
            // The tags are Integers, and onClick parses their toString() back into numbers:
            // approve is 0, oppose 1, abstain 2, and Next 3.
            btn_approve.setTag(0);
            opposition.setOnClickListener(this);
            opposition.setTag(1);
            btn_forfeit.setOnClickListener(this);
            btn_forfeit.setTag(2);

            nextButton.setOnClickListener(this);
            nextButton.setTag(3);

        }

    }

    @Override
    public void onClick(View which) {
        // For example, tapping the oppose button gives pos 1, so every vote button becomes "反對"
        // with hint "O".
        int pos = Integer.parseInt(which.getTag().toString());

        if (pos == 3) {
            confirmVote();
        } else {
            setVoteChoice(pos);
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle) {

        rootView = layoutInflater.inflate(LayoutIds.elec_vote_main_detail, viewgroup, false);
        // The superclass return value is ignored; this method returns the rootView it inflated
        // itself.
        super.onCreateView(layoutInflater, viewgroup, bundle);
        setMessageText(ACCInfo.getText("ELECVOTE_TITLE_VOTE_TEXT"));
        titleView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_text);
        meetingDateView = (TextView) rootView.findViewById(ViewIds.tv_vote_title_meeting_date_text);

        // Both Next and Cancel are shown on this page.
        bindButtons(true, true);

        // With no saved choices, the choice screen is shown instead, and isVoteStarted decides which
        // variant.
        if (!hasVoteData) {
            if (isVoteStarted) {
                requestTdcc005();
            } else {
                requestTdcc003();
            }
        }

        LinearLayout layout_detail_title = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_title);
        LinearLayout layout_detail_state = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_state);
        LinearLayout layout_detail_title_vote = (LinearLayout) rootView.findViewById(ViewIds.layout_detail_title_vote);

        layout_detail_title.setVisibility(View.GONE);
        layout_detail_state.setVisibility(View.GONE);
        layout_detail_title_vote.setVisibility(View.VISIBLE);

        // 瀏覽資料
        TextView tvBrowseData = (TextView) layout_detail_title_vote.findViewById(ViewIds.btn_browse_data);
        tvBrowseData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInformationFiles();
            }
        });

        // The list is replaced with an empty one each time the view is created, so buttons from an
        // earlier view do not remain in it.
        voteButtons = new ArrayList<DratetoButton>();


        initVoteState();

        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // isVoteStarted is read from the "FIX" argument before super.g2, and it is false when there
        // are no arguments or no such key.
        if (getArguments() != null) {
            if (getArguments().getBoolean("FIX", false)) {
                isVoteStarted = true;
            } else {
                isVoteStarted = false;
            }
        } else {
            isVoteStarted = false;
        }

        super.onCreate(bundle);
    }

    @Override
    public void fillVoteInfo() {
        // When none of the four matter groups exist, there is nothing to show here. The flag on
        // ElecVoteFragment is set and the page skips straight to the next vote page.
        if ((specialMatters == null) && (reportMatters == null) && (admitMatters == null) && discussMatters == null) {
            ElecVoteFragment.isReturnToSelect = true;
            goToConfirmPage();
            return;
        }

        bindVoteInfo();

        // 設定總投票權數，Rs 沒有時改用 Rs005
        if ((voteItems.getRs() != null) && (voteItems.getRs().getMATTER_VOTE_AMOUNT() != null) && !voteItems.getRs().getMATTER_VOTE_AMOUNT().equals("")) {
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItems.getRs().getMATTER_VOTE_AMOUNT()));
        } else if ((voteItems.getRs005() != null) && (voteItems.getRs005().getMATTER_VOTE_AMOUNT() != null) && !voteItems.getRs005().getMATTER_VOTE_AMOUNT().equals("")) {
            weightedVotesView.setText(WeightFormat.getNewFormat(voteItems.getRs005().getMATTER_VOTE_AMOUNT()));
        }

        showInformationFiles2(); // 瀏覽資料
        showSpecialMatters();
        showReportMatters(); // 重要報告事項
        showAdmitMatters(); // 承認的議案
        showDiscussMatters(); // 討論的議案
        // Wiring the choice buttons only after the matters are shown means a tap cannot reach them
        // earlier.
        onDetailLoaded(true);

        if (informationArray != null) {
            // Parsed information items are stored in a static field of ElecVoteFragment, so they
            // are shared beyond this fragment instance.
            ElecVoteFragment.infoItems = parseInformations(informationArray);
        }

        if (hasVoteData) {
            // The flag is cleared before the hints are restored, so the saved choices are applied
            // only once and a later call will not overwrite choices made afterwards.
            hasVoteData = false;
            fillVoteHints();
        }

    }
}
