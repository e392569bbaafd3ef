/*
 * Runs the entry screen for electronic voting and decides where the user goes next. onCreateView
 * checks the OS level and may show a data-charge prompt, then sends the TDCC000 version check,
 * which needs an available certificate. The confirm button runs the time check, and outside the
 * restricted window sends the signed TDCC001 login. onRSFinish handles both replies. A TDCC000
 * update flag of "F" shows an error and leaves. A successful TDCC001 stores the session in the
 * request maker and HttpUtility, then opens the rule screen, the native vote list or the web
 * voting screen.
 */
package app.vote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.requestdata.TDCC000;
import com.drateto.securities.vote.requestdata.TDCC001;
import com.drateto.securities.vote.responsedata.TDCC000Data;
import com.drateto.securities.vote.responsedata.TDCC001Data;
import com.drateto.securities.vote.tel.BaseRSTel;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.vote.widget.DialogUtility;
import com.drateto.variable.object.DeviceConfig;

import app.auth.CarrierSession;
import app.util.CertificateUtils;
import app.dialog.DialogHelper;
import app.net.NetworkManager;
import app.vote2.VoteWebFragmentLite;

public class VoteFirstFragment extends ElecVoteFragment {
    /**
     * Name of the signed login request. Without its "TDCC" prefix ("001") it is the sendRequest
     * argument.
     */
    String telName = "TDCC001";
    TextView tvVoteFirst;

    /**
     * Parses characters 8–11 of the session key. For example, "0630" gives 630, which is below
     * 700, so the time-limit message is shown and no request is sent. A key shorter than 12
     * characters, or with non-digits there, throws from substring or parseInt.
     */
    private void checkVoteTime() {
        String sessionID = NetworkManager.getInstance().getSessionKey();
        // characters 8 to 11 are compared as a four-digit time value
        int voteTime = Integer.parseInt(sessionID.substring(8, 12));
        if (voteTime < 700) {
            // '@' in the configured text is turned into line breaks.
            sendMessageWithCode(1, ACCInfo.getMessage("ELECVOTE_TIME_LIMIT_TEXT").replace('@', '\n'), 17);
        } else {
            requestSignedVote();
        }
    }

    /**
     * Sends TDCC001 when a signature is produced. An empty signature shows an error and leaves the
     * screen.
     */
    private void requestSignedVote() {
        String signature = generateSignature();
        if (!signature.equals("")) {
            TDCC001 tdccRS = new TDCC001();
            tdccRS.setCA_TYPE("N");
            tdccRS.setSIGNATURE(signature);
            tdccRS.setID_NO(userInfo.getIdNo());
            String version = this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_ver);
            // The request version comes from one of two resources, chosen by whether the web flow
            // is on.
            if (!this.accInfo.isVoteWeb) {
                this.requestMaker.setRequestVersion(version);
            } else {
                version = this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_rwd_ver);
                this.requestMaker.setRequestVersion(version);
            }
            String address_data = this.requestMaker.getTDCC001RequestData(tdccRS);
            String all_data = this.requestMaker.getAllRequestData(this.telName, address_data);
            sendRequest(this.telName.replace("TDCC", ""), all_data);
            return;
        }
        showErrorMessage(ACCInfo.getMessage("ELECVOTE_CA_NO_DATA_TEXT"));
        goBack();
    }

    private void requestVersionCheck() {
        String cur_ver;
        // Debug is on if the resource equals "Y" or if accInfo forces it. accInfo can only turn it
        // on, not off.
        isDebug = this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_debug).equals("Y");
        if (this.accInfo.isVoteDebug) {
            isDebug = true;
        }
        // Without a usable certificate for this user's ID, no version check is sent and the screen
        // closes.
        boolean isCertAvailable = CertificateUtils.isCertAvailable(this.activity2, ACCInfo.getInstance().getCertificateKey(), this.userInfo.getIdNo());
        if (isCertAvailable) {
            TDCC000 tdccRS = new TDCC000();
            String string = this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_ver);
            if (!this.accInfo.isVoteWeb) {
                cur_ver = string;
            } else {
                cur_ver = this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_rwd_ver);
            }
            tdccRS.setNOW_VERSION(cur_ver);
            tdccRS.setOS_TYPE(this.activity2.getResources().getString(app.ca.res.StringIds.elec_vote_os_type));
            String address_data = this.requestMaker.getTDCC000RequestData(tdccRS);
            String all_data = buildRequestBody("TDCC000", address_data);
            sendRequest("000", all_data);
            return;
        }
        showErrorMessage(ACCInfo.getMessage("CA_NOT_EXIT2"));
        goBack();
    }

    /**
     * Opens RuleFragment with the law text and version as arguments. It replaces this fragment in
     * the same container and is added to the back stack as "VoteRule".
     */
    private void showRuleFragment(String context, String version) {
        Bundle rule_bundle = new Bundle();
        rule_bundle.putString("CONTEXT", context);
        rule_bundle.putString("VERSION", version);
        Fragment ruleFragment = new RuleFragment();
        ruleFragment.setArguments(rule_bundle);
        getFragmentManager().beginTransaction().replace(getId(), ruleFragment, "VoteRule").addToBackStack("VoteRule").commit();
    }

    private void showVoteWeb() {
        VoteWebFragmentLite voteWebFragment = new VoteWebFragmentLite();
        // getFragmentManager() can be null once the fragment is detached, so the web screen is only opened while a
        // manager exists.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().replace(getId(), voteWebFragment, "VoteWeb").addToBackStack("VoteWeb").commit();
        }
    }

    private void showVoteMain2() {
        if (!ACCInfo.getInstance().isVoteWeb) {
            VoteMainFragment voteMainFragment = new VoteMainFragment();
            getFragmentManager().beginTransaction().replace(getId(), voteMainFragment, "VoteMain").addToBackStack("VoteMain").commit();
            return;
        }
        showVoteWeb();
    }

    /**
     * After a pending exit, the rule screen is skipped. Otherwise the native flow shows the rules
     * first and the web flow goes straight to the web screen.
     */
    private void routeAfterRule(TDCC001Data rsData) {
        if (ElecVoteFragment.isPendingExit) {
            showVoteMain2();
        } else if (!ACCInfo.getInstance().isVoteWeb) {
            showRuleFragment(rsData.getLAW_CONTENT(), rsData.getLAW_VERSION());
        } else {
            showVoteWeb();
        }
    }

    /**
     * Starts from rs.sessionID. If a cookie contains it, that cookie's text up to the first ';' is
     * used instead. For example, "SID=abc; Path=/" gives "SID=abc". When several cookies match,
     * the last one wins.
     */
    private String extractSessionId(BaseRSTel rs) {
        String sessionID = rs.sessionID;
        if (rs.cookiesHeader != null) {
            for (int i = 0; i < rs.cookiesHeader.size(); i++) {
                String getcookies = rs.cookiesHeader.get(i);
                if (getcookies.contains(rs.sessionID)) {
                    sessionID = getcookies.split(";")[0];
                }
            }
        }
        return sessionID;
    }

    private boolean isWifiConnected() {
        ConnectivityManager conn = (ConnectivityManager) this.activity2.getSystemService("connectivity");
        NetworkInfo info = conn.getActiveNetworkInfo();
        // Type 1 is ConnectivityManager's Wi-Fi type. No active network counts as not Wi-Fi.
        return info != null && 1 == info.getType();
    }

    // warns about data charges when not on Wi-Fi
    private void showDataWarning() {
        // The prompt appears only for a non-zero carrier type. Agreeing starts the version check
        // and declining leaves. Otherwise the check starts at once.
        if (CarrierSession.getCarrierType() != 0 && !isWifiConnected()) {
            Dialog dialog = DialogHelper.createIconDialog(this.activity2, 17301543, this.variableProps.getProperty("MSG_NOTIFICATION"), "\u96fb\u5b50\u6295\u7968\u529f\u80fd\u6703\u7522\u751f\u984d\u5916\u7684\u8cc7\u8cbb\u8cbb\u7528,\u60a8\u662f\u5426\u78ba\u5b9a\u8981\u7e7c\u7e8c\u4f7f\u7528?", this.variableProps.getProperty("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VoteFirstFragment.this.requestVersionCheck();
                }
            }, this.variableProps.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    VoteFirstFragment.this.goBack();
                }
            }, true);
            dialog.show();
            return;
        }
        requestVersionCheck();
    }

    private boolean checkOsVersion() {
        int sdkVersion = DeviceConfig.sdkVersion;
        // Below API level 19 an alert is shown, and dismissing it leaves. The false result makes
        // onCreateView leave as well.
        if (sdkVersion < 19) {
            DialogUtility.showSimpleAlertDialog(this.activity2, ACCInfo.getMessage("ELECVOTE_ANDROID_ALERT_TEXT"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    VoteFirstFragment.this.goBack();
                }
            }).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web and native flows use different first-screen layouts. Both are inflated without a
        // parent.
        if (this.accInfo.isVoteWeb) {
            this.rootView = this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_first_web, null);
        } else {
            this.rootView = this.activity2.getLayoutInflater().inflate(app.settings.LayoutIds.elec_vote_first, null);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        bindButtons(false, false);
        setMessageText(ACCInfo.getMessage("ELECVOTE_TITLE_TEXT"));
        setMenuButtonVisible(false, null);
        this.tvVoteFirst = (TextView) this.rootView.findViewById(com.drateto.function.ViewIds.tv_vote_first);
        this.tvVoteFirst.setText(ACCInfo.getMessage("ELECVOTE_FIRST_CONTEXT_TEXT").trim());
        final LinearLayout confirmButton = (LinearLayout) this.rootView.findViewById(com.drateto.function.ViewIds.layout_vote_first_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so repeated taps cannot start several time checks or
                // logins.
                confirmButton.setEnabled(false);
                VoteFirstFragment.this.checkVoteTime();
            }
        });
        // The OS check runs first, so the data prompt and version request start only on a
        // supported OS level, as soon as the view is created.
        if (!checkOsVersion()) {
            goBack();
        } else {
            showDataWarning();
        }
        return this.rootView;
    }

    @Override
    public void onRSFinish(BaseRSTel rs) {
        super.onRSFinish(rs);
        // A successful login stores the server session for later requests before routing.
        if (rs.getTelName().equals("TDCC001") && rs.returnCode.equals("0000")) {
            this.requestMaker.setSessionID(rs.sessionID);
            TDCC001Data rsData = new TDCC001Data(rs.jsonObj.toString());
            // "Y" sets the shared isSessionActive flag. Other values leave it as it was.
            if (rsData.getID_DUPLICATE().equals("Y")) {
                ElecVoteFragment.isSessionActive = true;
            }
            String extractedSessionId = extractSessionId(rs);
            // HttpUtility receives the cookie-derived session, which may differ from the raw
            // sessionID given to the request maker above.
            HttpUtility.getInstance().setSession(extractedSessionId);
            ElecVoteFragment.tdccVersion = rsData.getCONTACT_DATA_STATUS();
            routeAfterRule(rsData);
        } else if (rs.getTelName().equals("TDCC000") && rs.returnCode.equals("0000")) {
            TDCC000Data rsData = new TDCC000Data(rs.jsonObj.toString());
            // Only "F" forces the user out with the update message. Any other flag leaves the
            // screen open for the confirm button.
            if (rsData.getUPDATE_FLAG().equals("F")) {
                showErrorMessage(ACCInfo.getMessage("ELECVOTE_VERSION_UPDATE_TEXT"));
                goBack();
            }
        }
    }
}
