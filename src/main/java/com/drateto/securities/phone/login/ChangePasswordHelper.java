/*
 * Runs the change-password dialog used around login. onLoginStart or onLoginFinish builds a form
 * chosen by broker code, device and mode. Its OK handler validates the input, resolves id, key,
 * branch and account, and sends one request built by TradeRequestBuilder through
 * loginHelper.updateUserData, with this object as the listener. Replies reach onTelegramReceived,
 * which mostly posts a numbered message to ResultHandler; its cases show the outcome, save the new
 * password to stored and in-memory users, or start a fresh TPLogin. setLoginMode must come before
 * the dialog opens, because changeType and firstLogin steer nearly every branch, and closing any
 * alert from showAlert reopens the whole form.
 */
package com.drateto.securities.phone.login;

import app.util.CertificateUtils;
import app.util.PrefStore;
import app.util.ViewUtils;
import app.garriro.FinanceDatabase;
import app.prefs2.CipherUtils;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Device;
import com.drateto.securities.object.FingerprintAuthenticator;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the TelegramListener that receives the server reply to each request it sends. It is also
 * the TPLoginCallback whose setters configure mode, notification, detail and listener before
 * onLoginStart opens the form.
 */
public class ChangePasswordHelper implements TelegramListener, TPLoginCallback {
    /**
     * Static, so a value set for one helper stays visible to every later instance. It is passed to
     * TPLogin on re-login. The first-login cancel button and the 100102 result case both branch on
     * 1 and 2 and treat any other value as neither.
     */
    public static int exitMode = 0; //0:離開, 1:移除使用者, 2:停用使用者

    /**
     * Set only through setLoginMode. The form and the request branch on three values: 100102 marks
     * first login, 100103 adds the account spinner and checks the typed old password against the
     * stored one, and 100104 sends the W7104 request for an account detail.
     */
    protected int changeType;
    protected String email = "";
    /**
     * True exactly when changeType is 100102. It switches the SUN first-login form, where the old
     * password comes from a saved file instead of the form, and it changes how the reply and both
     * cancel paths are handled.
     */
    protected boolean firstLogin;
    /**
     * Both passwords are read from the form and trimmed when OK is pressed. newPassword stays in
     * this field after sending because the 100103 result case, the touch-record update and
     * loginAfterChange all read it once the reply arrives.
     */
    protected String newPassword;
    protected String oldPassword;
    protected String phone = "";
    /**
     * Guards the OK handler against a second send. It is set when OK starts processing and cleared
     * only when onLoginFinish rebuilds the form, which happens after an alert or after an error
     * reply in mode 100102.
     */
    protected boolean submitting;
    protected Spinner accountSpinner;
    protected ACCInfo accInfo;
    /**
     * The id the last request was built with. The 100103 result case passes it to
     * updateAccountsAfterChange, which uses it to find the in-memory user when userInfo is null.
     */
    protected String accountId = "";
    protected Context context;
    protected Device device;
    protected ITPLoginHelper loginHelper;
    protected TPLoginInfo loginInfo;
    /**
     * Account used by the 100104 path. It is either supplied through setUserDetail or looked up in
     * onLoginStart; when it is still null, the branch and account come from the login result array
     * instead.
     */
    protected UserDetailInfo detailInfo;
    protected UserInfo userInfo;
    protected UserGroup userGroup;
    protected Handler handler;
    protected EditText idInput;
    protected FingerprintAuthenticator listener;
    public LoginStateListener caller;
    protected ITPNotification notification;
    private String brokerCode;
    /**
     * Filled only by buildAccountList for CBS. Each row holds id, branch, account and type in that
     * order, in the same order as the spinner labels.
     */
    private String[][] accountTable;

    /**
     * Set through setRememberPassword. It picks the withdrawal title in onLoginFinish and switches
     * the message panel in showHints and createFirstLoginView to the withdrawal password text.
     */
    protected boolean withdrawMode = false;
    /**
     * Local store of touch-login records. onTelegramReceived replaces the user's record with the
     * new password and passes both the id and the password only in encrypted form.
     */
    protected FinanceDatabase pwdStore;

    /**
     * Sent as the sub code in W7002 and W7004 requests. It is filled from a third '#'-separated
     * part of the login result or from the type of the detail matching the spinner choice;
     * otherwise it stays empty.
     */
    protected String subCode = "";
    /**
     * Snapshot of the last submitted passwords, taken before validation. For SUN, buildDialog
     * writes these back into the rebuilt form, so a rejected attempt keeps what the user typed.
     */
    protected String savedOldPassword = "", savedNewPassword = "", savedConfirmPassword = "";
    /**
     * Kept from the W7002 request of the SUN new first login. The questionnaire in result case
     * 100106 uses them to send W8001 with the same account, key and login id.
     */
    protected String savedAccount = "", savedSubAccount = "", savedLoginId = "";

    /**
     * Static id used when no id was resolved. When it is non-empty, the first-login success case
     * shows PWD_FIRST_CHANGE_SUCCESS, and that case resets it to empty on OK.
     */
    public static String fallbackAccount = "";

    /**
     * Bound by bindPwdFields or createFirstLoginView. With long-touch reveal these point at the
     * EditTexts inside the eye views instead of the layout's own fields, so all later field setup
     * must run after binding.
     */
    protected EditText oldPwdInput = null, newPwdInput = null, confirmPwdInput = null;
    protected EditText emailInput = null, phoneInput = null;
    protected View oldPwdShowView = null, newPwdShowView = null, confirmPwdShowView = null;
    /**
     * When non-null for PSC, its checked state becomes syncFlag on submit.
     */
    protected CheckBox showPwdCheckBox;
    /**
     * Always "Y" or "N", and passed as the sync flag in W7002 and W7004 requests.
     */
    protected String syncFlag = "N";

    /**
     * Shows the password rule text in a plain dialog. The message key depends on the broker code
     * and, for CAP, on whether changeType is 100104. Stored backslash-n pairs are turned into real
     * line breaks before display.
     */
    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final TextView textView = new TextView(context);

            if (accInfo.getBrokerCode().equals("SUN")) {
                textView.setText(accInfo.getMessage("SUN_CHANGEPW_PW_RAW").replace("\\n", "\n"));
            } else if (accInfo.getBrokerCode().equals("CAP")) {
                if (changeType == 100104) {
                    textView.setText(accInfo.getMessage("CAP_FO_CHANGEPW_PW_RAW").replace("\\n", "\n"));
                } else {
                    textView.setText(accInfo.getMessage("CAP_CHANGEPW_PW_RAW").replace("\\n", "\n"));
                }
            } else {
                textView.setText(accInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n", "\n"));
            }
            // On pad or TV devices the text size comes from loginHelper's ICON_TEXT_SIZE entry in
            // pixels; phones keep the default size.
            if (device.isPadOrTv())
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getStatusCode("ICON_TEXT_SIZE"));

            new AlertDialog.Builder(context)
                    .setTitle("密碼規則").setView(textView).setPositiveButton("關　閉", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    };

    /**
     * Takes the activity from loginHelper as context, and context is later cast to Activity in
     * showSuccessDialog and onTelegramReceived. The ResultHandler is created here with no Looper
     * argument, so it binds to the constructing thread's Looper, and that thread then runs every
     * result dialog.
     */
    public ChangePasswordHelper(ITPLoginHelper loginHelper, TPLoginInfo loginInfo, UserInfo userInfo, FingerprintAuthenticator listener) {
        this.loginHelper = loginHelper;
        this.loginInfo = loginInfo;
        this.accInfo = ACCInfo.getInstance();
        this.handler = new ResultHandler();
        this.context = loginHelper.getActivity();
        // The device kind depends on whether a login is in progress: true yields Device.phone and
        // false yields Device.pad. The result later selects pad layouts and text sizes.
        this.device = loginHelper.isLoginInProgress() ? Device.phone : Device.pad;
        // Some branches test this field and others test accInfo.getBrokerCode(). A change to one
        // broker rule must check which of the two sources that branch reads.
        this.brokerCode = loginHelper.getCurrentMessage();
        this.listener = listener;

        this.firstLogin = false;

        this.caller = null;
        this.userInfo = userInfo;
        this.userGroup = UserGroup.getInstance();
        this.pwdStore = new FinanceDatabase(context);
    }

    /**
     * Custom success dialog for the SUN new first login. Pressing OK clears the user's first-login
     * mark and, when shouldRelogin allows, logs in again with the new password.
     */
    private void showSuccessDialog(String message) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.custom_change_pwd_suceuss, null);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // The minimum width is two thirds of the screen width in integer math: 1080 px gives 720
        // px.
        view.setMinimumWidth(dm.widthPixels * 2 / 3);

        TextView tv_title = (TextView) view.findViewById(ViewIds.tv_title);
        tv_title.setText(accInfo.getMessage("MSG_NOTIFICATION"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        TextView tv_msg = (TextView) view.findViewById(ViewIds.tv_msg);
        tv_msg.setText(message);
        tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv_msg.invalidate();

        Button ok = (Button) view.findViewById(ViewIds.btn_ok);
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // user is the same object as userInfo, so setFirst(false) changes the shared user
                // that loginAfterChange then hands to TPLogin.
                UserInfo user = userInfo;
                user.setFirst(false);

                if (shouldRelogin())
                    loginAfterChange(user);
            }
        });

        alertDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        alertDialog.show();
    }

    /**
     * Starts a fresh TPLogin carrying the current exitMode, the notification and the caller view.
     * The new password is put on the user first, so the restarted flow logs in with it rather than
     * with the old one.
     */
    private void loginAfterChange(UserInfo user) {
        TPLogin login = new TPLogin(loginHelper, loginInfo, listener, exitMode);
        user.setMp(newPassword);
        login.setLoginUserInfo(user);
        login.setAccountReLoginNotification(notification);

        login.callerView = caller;
        login.restartFlow(8);
    }

    /**
     * Returns the spinner labels for mode 100103. For CBS it keeps only type-4 details whose id
     * matches the current user and labels each with a type prefix and "bid-ac", filling
     * accountTable in the same order; type S, bid 9A00 and ac 123456 give "證 9A00-123456". Other
     * brokers use the type-5 names from userGroup. The OK handler later splits these labels on '-'
     * to recover the branch and account.
     */
    private String[] buildAccountList()
    {
        String content[];
        if(brokerCode.equals("CBS"))
        {
            List<UserDetailInfo> dList = userGroup.getDetailsOfType(4);
            List<UserDetailInfo> dlist2 = new ArrayList<UserDetailInfo>();

            for(UserDetailInfo detail : dList)
            {
                // When the current user has no id, no detail matches, and both the label array and
                // accountTable come out empty.
                if( ! TextUtils.isEmpty(userGroup.getCurrentUser().getId()) && userGroup.getCurrentUser().getId().equals(detail.getId()))
                    dlist2.add(detail);
            }
            content = new String[dlist2.size()];
            accountTable = new String[dlist2.size()][4];
            for(int i=0; i<dlist2.size(); i++)
            {
                UserDetailInfo detail = dlist2.get(i);
                accountTable[i][0] = detail.getId();
                accountTable[i][1] = detail.getBid();
                accountTable[i][2] = detail.getAc();
                accountTable[i][3] = detail.getType();

                // Types other than S and F get no prefix, so their label is just "bid-ac".
                String pre = "";
                if(detail.getType().equals("S"))
                    pre = "證 ";
                else if (detail.getType().equals("F"))
                    pre = "期 ";

                content[i] = pre + detail.getBid() + "-"+ detail.getAc();
            }
        }
        else
        {
            content = userGroup.getDetailNames(5);
        }

        return content;
    }

    /**
     * Checks only that all three fields are non-empty. CTY uses this instead of checkAndValidate,
     * so no length, match or rule check runs for it before sending. On failure, the alert reopens
     * the form.
     */
    private boolean validateInputs(String confirmPassword) {
        boolean fieldsAreFinished = false;

        if (oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0)
            fieldsAreFinished = true;
        else
            showAlert(accInfo.getMessage("PWD_ERR_EMPTY"));

        return fieldsAreFinished;
    }

    /**
     * Compares the typed text with the last five characters of the reference id; "A123456789"
     * expects "56789". The reference is the account number on first login and the current user's
     * masked personal id otherwise. With no idInput bound, the check passes.
     */
    private boolean checkIdSuffix() {
        if (idInput != null) {
            String inputId = idInput.getText().toString();
            String oriIdNo;

            if (firstLogin) {
                oriIdNo = loginHelper.getAccountNumber();
            } else {
                oriIdNo = userGroup.getCurrentUser().getMaskedPersonalId();
            }

            if (!oriIdNo.substring(oriIdNo.length() - 5, oriIdNo.length()).equals(inputId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the four field labels from messages. For CBS it also shows the ID check row and binds
     * idInput, which checkIdSuffix and checkIdField rely on, so it must run before the OK handler
     * validates.
     */
    private void bindChangeLabels(View view) {
        TextView title = (TextView) view.findViewById(ViewIds.TX_CHANGEPW_ACCOUNT);
        title.setText(accInfo.getMessage("CHANGEPW_AC_TITLE"));

        title = (TextView) view.findViewById(ViewIds.TX_SOURCE_PW);
        title.setText(accInfo.getMessage("CHANGEPW_OLDPW_TITLE"));
        title = (TextView) view.findViewById(ViewIds.TX_NEW_PW);
        title.setText(accInfo.getMessage("CHANGEPW_NEWPW_TITLE"));
        title = (TextView) view.findViewById(ViewIds.TX_NEW_PW2);
        title.setText(accInfo.getMessage("CHANGEPW_NEWPW_TITLE2"));

        if (brokerCode.equals("CBS")) {
            LinearLayout layoutCheckid = (LinearLayout) view.findViewById(ViewIds.Layout_CheckID);
            layoutCheckid.setVisibility(View.VISIBLE);
            TextView tx_id = (TextView) view.findViewById(ViewIds.TX_CHANGEPW_ID);
            tx_id.setText(accInfo.getMessage("CHANGEPW_PW_ID"));
            idInput = (EditText) view.findViewById(ViewIds.ET_checkid);
        }
    }

    /**
     * True for strings made only of uppercase A-Z and digits, and also for the empty string, so an
     * optional field may be left blank: "AB12" passes, "ab12" fails and "" passes.
     */
    private boolean isUpperAlnum(String input) {
        String regex = "^[A-Z0-9]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return (m.matches() || TextUtils.isEmpty(input));
    }

    private boolean isValidEmail(String email) {
        String regex = "^[_a-z0-9-]+([._a-z0-9-]+)*@[a-z0-9-]+([.a-z0-9-]+)*$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Builds the regular form. bindPwdFields runs first because every later step configures the
     * three fields it binds. setNumericInput then sets a text-password input type without
     * suggestions on all three, after the mask has been applied. The spinner setup runs only for
     * 100103, and CBS gets a show-password checkbox.
     */
    protected View createChangeView(Context context) {
        View view;
        if (device.isPadOrTv())
            view = LayoutInflater.from(context).inflate(LayoutIds.pad_change_pw, null);

        else
            view = LayoutInflater.from(context).inflate(LayoutIds.change_pw, null);

        bindPwdFields(view);

        applyLengthFilters();

        if (changeType == 100103)
            setupAccountSpinner(view);

        applyPwdMask();

        setNumericInput();
        applyKeyListeners();

        showHints(view);

        // CBS adds its own show-password checkbox as the last child of root_view, with a 10 px
        // left margin and padding.
        if (brokerCode.equals("CBS")) {
            LinearLayout root_view = (LinearLayout) view.findViewById(ViewIds.root_view);
            final CheckBox pwdCBox = new CheckBox(this.context);
            pwdCBox.setChecked(false);
            pwdCBox.setTextColor(Color.WHITE);
            pwdCBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getStatusCode("TEXT_SIZE_SMALL"));
            pwdCBox.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
            pwdCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Cursor positions are read before the input type changes and restored
                    // afterwards, so toggling visibility keeps each caret where it was.
                    int et_user_cursor_position = oldPwdInput.getSelectionStart();
                    int et_pass_cursor_position = newPwdInput
                            .getSelectionStart();
                    int et_pass_cursor_position2 = confirmPwdInput
                            .getSelectionStart();
                    if (isChecked) {
                        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        newPwdInput
                                .setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        confirmPwdInput
                                .setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmPwdInput
                                .setInputType(InputType.TYPE_CLASS_TEXT
                                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    oldPwdInput.setSelection(et_user_cursor_position);
                    newPwdInput.setSelection(et_pass_cursor_position);
                    confirmPwdInput.setSelection(et_pass_cursor_position2);
                }
            });
            pwdCBox.setPadding(10, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);
            root_view.addView(pwdCBox, root_view.getChildCount(), params);
        }
        return view;
    }

    /**
     * Builds the form for the SUN new first login. Unlike createChangeView it does not call
     * bindPwdFields or applyLengthFilters, so no eye views, prepareInput or length limits apply.
     * emailInput is bound to the ET_Custom field, whose label marks it as an optional promotional
     * code. The mask, text-password input type and key limits are set directly here.
     */
    protected View createFirstLoginView(final Context context) {
        View view;
        if (device.isPadOrTv())
            view = LayoutInflater.from(context).inflate(LayoutIds.pad_change_pw, null);
        else
            view = LayoutInflater.from(context).inflate(LayoutIds.change_pw, null);

        // "<br>" markers become line breaks. Nothing is shown when the message is empty or equals
        // its own key "CHANGEPW_HINT".
        String str = accInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (str == null || str.equals("") || str.equals("CHANGEPW_HINT")) {

        } else {
            view.findViewById( ViewIds.Layout_Hint).setVisibility(View.VISIBLE);

            String[] hints = str.split("\n");

            // Only a multi-line hint is rendered; a single line makes the hint area visible but
            // adds no rows.
            if (str.contains("\n")) {
                for (int i = 0; i < hints.length; ++i) {
                    LinearLayout ll = new LinearLayout(context);
                    TextView num = new TextView(context);
                    TextView content = new TextView(context);

                    // Each line is split after its first '.', so "1.Use 6 characters" shows "1."
                    // in a narrow column and the rest in a weighted column. A line without '.'
                    // fills only the text column.
                    int idx = hints[i].indexOf(".");
                    if (idx != -1) {
                        num.setText(hints[i].substring(0, idx + 1));
                        num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        ll.addView(num, params);

                        content.setText(hints[i].substring(idx + 1));
                    } else {
                        content.setText(hints[i]);
                    }

                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    ll.addView(content, params);

                    ((LinearLayout) view.findViewById(ViewIds.Layout_Hint)).addView(ll);
                }
            }
        }

        TextView title = (TextView) view
                .findViewById( ViewIds.TX_Custom_Explain);
        title.setText("此欄位非必填，若您有優惠代碼請填入");

        oldPwdInput = (EditText) view
                .findViewById(ViewIds.ET_Oldpw);
        newPwdInput = (EditText) view
                .findViewById(ViewIds.ET_Newpw);
        confirmPwdInput = (EditText) view
                .findViewById(ViewIds.ET_Comfirmpw);
        emailInput = (EditText) view.findViewById(ViewIds.ET_Custom);
        phoneInput = (EditText) view.findViewById(ViewIds.ET_PHONE);

        if (changeType == 100103)
            setupAccountSpinner(view);

        if (accInfo.isHidePassword()) {
            oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (accInfo.isPwKeyLimit()) {
            oldPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
            newPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
            confirmPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
        }

        // The withdrawal message panel appears only when the broker config enables it and
        // withdrawMode is set.
        if (accInfo.isShowWithdrawMsg() && withdrawMode) {
            view.findViewById( ViewIds.Layout_mpmsg).setVisibility(
                    View.VISIBLE);
            ((TextView) view.findViewById( ViewIds.TV_mpmsg))
                    .setText(accInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace(
                            "\\n", "\n"));
        }
        return view;
    }

    /**
     * @return true if passwords are limited to 12 characters
     */
    protected boolean isPwdFewerThan12() {
        // Only the exact value "Y" enables the 12-character limit; a missing property defaults to
        // "N".
        String parse = accInfo.getProperty("PASS_FEWER_THAN12", "N");
        if (parse.equals("Y"))
            return true;
        return false;
    }

    /**
     * When eye views are used, the soft keyboard is forced open with focus on the old-password
     * field, the layout's own three fields are hidden, and each eye view is added to its row with
     * weight 1. In either case emailInput and phoneInput come from the layout, and prepareInput
     * runs on whichever password fields ended up bound.
     */
    protected void bindPwdFields(View view) {
        // With long-touch reveal enabled (except for TBS), the three fields are replaced by
        // inflated eye views.
        if (accInfo.isLongTouchShowPw && !accInfo.getBrokerCode().equals("TBS")) {
            oldPwdShowView = createEyeView();
            newPwdShowView = createEyeView();
            confirmPwdShowView = createEyeView();

            oldPwdInput = (EditText) oldPwdShowView.findViewById(ViewIds.et_show_mp);
            newPwdInput = (EditText) newPwdShowView.findViewById(ViewIds.et_show_mp);
            confirmPwdInput = (EditText) confirmPwdShowView.findViewById(ViewIds.et_show_mp);
            emailInput = (EditText) view.findViewById(ViewIds.ET_EMAIL);
            phoneInput = (EditText) view.findViewById(ViewIds.ET_PHONE);

            oldPwdInput.setHint("");
            newPwdInput.setHint("");
            confirmPwdInput.setHint("");

            oldPwdInput.requestFocus();

            InputMethodManager manager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            view.findViewById(ViewIds.ET_Oldpw).setVisibility(View.GONE);
            view.findViewById(ViewIds.ET_Newpw).setVisibility(View.GONE);
            view.findViewById(ViewIds.ET_Comfirmpw).setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            oldPwdShowView.setLayoutParams(params);
            newPwdShowView.setLayoutParams(params);
            confirmPwdShowView.setLayoutParams(params);

            ((LinearLayout) view.findViewById(ViewIds.layout_orginalpw)).addView(oldPwdShowView);
            ((LinearLayout) view.findViewById(ViewIds.layout_new_pw)).addView(newPwdShowView);
            ((LinearLayout) view.findViewById(ViewIds.layout_new_pw2)).addView(confirmPwdShowView);
        } else {
            oldPwdInput = (EditText) view.findViewById(ViewIds.ET_Oldpw);
            newPwdInput = (EditText) view.findViewById(ViewIds.ET_Newpw);
            confirmPwdInput = (EditText) view.findViewById(ViewIds.ET_Comfirmpw);
            emailInput = (EditText) view.findViewById(ViewIds.ET_EMAIL);
            phoneInput = (EditText) view.findViewById(ViewIds.ET_PHONE);
        }

        ViewUtils.prepareInput(context, oldPwdInput);
        ViewUtils.prepareInput(context, newPwdInput);
        ViewUtils.prepareInput(context, confirmPwdInput);
    }

    /**
     * When password key limits are on, each field gets a key listener from PrefStore that
     * restricts the characters it accepts. In createChangeView this runs after setNumericInput.
     */
    protected void applyKeyListeners() {
        if (accInfo.isPwKeyLimit()) {
            oldPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
            newPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
            confirmPwdInput.setKeyListener(PrefStore.getPasswordKeyListener());
        }

        // The long-press blocks apply to the eye views, so they are skipped when the eye views
        // were not created.
        if (Properties.getInstance().allowLandscape && oldPwdShowView != null) {
            // Each listener returns true, which consumes the long click on that eye view so no
            // further long-press handling runs for it.
            confirmPwdShowView.setLongClickable(false);
            newPwdShowView.setLongClickable(false);
            oldPwdShowView.setLongClickable(false);

            confirmPwdShowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            newPwdShowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            oldPwdShowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
    }

    /**
     * Sets a maximum length of 10 for ESUN and 16 for CTY. setFilters replaces the whole filter
     * array, so the 12-character limit from PASS_FEWER_THAN12 overrides either; CTY with the
     * property "Y" ends at 12, not 16.
     */
    protected void applyLengthFilters() {
        if (brokerCode.equals("ESUN")) {
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        } else if (brokerCode.equals("CTY")) {
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }
        if (isPwdFewerThan12()) {
            oldPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            newPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            confirmPwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
    }

    /**
     * Despite the name, this sets a text password input type with suggestions turned off,
     * replacing whatever input type each field had.
     */
    protected void setNumericInput() {
        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * When hiding is enabled, the standard password transformation masks each typed character.
     */
    protected void applyPwdMask() {
        if (accInfo.isHidePassword()) {
            oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Shows the hint list the same way createFirstLoginView does, then picks one message panel.
     * Outside withdraw mode with isShowMPMsg set, YTS shows the W or V message by password type,
     * PSC shows HTML headers, and other brokers show CHANGE_PASSWORD_MSG. In withdraw mode with
     * the withdraw message enabled, the hint list is hidden and the withdrawal text is shown
     * instead.
     */
    protected void showHints(View view) {
        String str = accInfo.getMessage("CHANGEPW_HINT").replace("<br>", "\n");
        if (str == null || str.equals("") || str.equals("CHANGEPW_HINT")) {

        } else {
            view.findViewById(ViewIds.Layout_Hint).setVisibility(View.VISIBLE);

            String[] hints = str.split("\n");

            if (str.contains("\n")) {
                for (int i = 0; i < hints.length; ++i) {
                    LinearLayout ll = new LinearLayout(context);
                    TextView num = new TextView(context);
                    TextView content = new TextView(context);

                    int idx = hints[i].indexOf(".");
                    if (idx != -1) {
                        num.setText(hints[i].substring(0, idx + 1));
                        num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        ll.addView(num, params);

                        content.setText(hints[i].substring(idx + 1));
                    } else {
                        content.setText(hints[i]);
                    }

                    content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    ll.addView(content, params);

                    ((LinearLayout) view.findViewById(ViewIds.Layout_Hint)).addView(ll);
                }
            }
        }

        if (accInfo.isShowMPMsg && !withdrawMode) {
            if (accInfo.getBrokerCode().equals("YTS")) {
                view.findViewById(ViewIds.Layout_mpmsg).setVisibility(View.VISIBLE);
                TextView tv_mpmsg = ((TextView) view.findViewById(ViewIds.TV_mpmsg));

                // An empty or unknown password type leaves the YTS panel visible with no text set.
                if (!TextUtils.isEmpty(userInfo.getMpType())) {
                    if (userInfo.getMpType().equals("W"))
                        tv_mpmsg.setText(accInfo.getMessage("W_CHANGE_PASSWORD_MSG").replace("\\n", "\n"));
                    else if(userInfo.getMpType().equals("V"))
                        tv_mpmsg.setText(accInfo.getMessage("V_CHANGE_PASSWORD_MSG").replace("\\n", "\n"));
                }
            } else if (accInfo.getBrokerCode().equals("PSC")) {
                // For PSC only types N and V show anything. N fills the lower panel from HTML and,
                // outside first login, adds a top header naming the login account or formatted id
                // together with the labels from getAccountLabels. V shows only a top header with
                // the login branch and account.
                if (!TextUtils.isEmpty(userInfo.getMpType())) {
                    if (userInfo.getMpType().equals("N")) {
                        view.findViewById(ViewIds.Layout_mpmsg).setVisibility(View.VISIBLE);
                        TextView tv_mpmsg = ((TextView) view.findViewById(ViewIds.TV_mpmsg));
                        tv_mpmsg.setText(Html.fromHtml(accInfo.getMessage("W_CHANGE_PASSWORD_MSG")));

                        if (!firstLogin) {
                            String subCodeAccount = userGroup.getAccountLabels(userInfo);
                            view.findViewById(ViewIds.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                            TextView tv_Top_mpmsg = ((TextView) view.findViewById(ViewIds.TV_Top_mpmsg));

                            // Account logins show branch plus account, and id logins show the id
                            // through PrefStore.formatId. The red line warns that the checked sync
                            // option changes the passwords of all listed accounts together.
                            if (userInfo.isAccountLogin()) {
                                tv_Top_mpmsg.setText(Html.fromHtml("<font color=\"#FFFFFF\">登入帳號：" + userInfo.getLoginBid() + userInfo.getLoginAc() + " 將進行網路密碼變更。</font>" +
                                        "<br/><font color=\"#FFFFFF\">登入帳號的歸戶帳號：" + subCodeAccount + "</font>" +
                                        "<br/><font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                            } else {
                                tv_Top_mpmsg.setText(Html.fromHtml("<font color=\"#FFFFFF\">身份帳號：" + PrefStore.formatId(userInfo.getId()) + " 將進行網路密碼變更。</font>" +
                                        "<br/><font color=\"#FFFFFF\">身份帳號的歸戶帳號：" + subCodeAccount + "</font>" +
                                        "<br/><font color=\"#FF0000\">※勾選語音密碼與網路密碼同步變更，上述所有歸戶帳號（網路/語音）密碼將同時變更。</font>"));
                            }
                        }

                    } else if (userInfo.getMpType().equals("V")) {
                        view.findViewById(ViewIds.Layout_Top_mpmsg).setVisibility(View.VISIBLE);
                        TextView tv_Top_mpmsg = ((TextView) view.findViewById(ViewIds.TV_Top_mpmsg));
                        tv_Top_mpmsg.setText(Html.fromHtml("<font color=\"#FFFFFF\">您登入的帳號:" + userInfo.getLoginBid() + userInfo.getLoginAc() + "<br/><br/>語音密碼將進行變更</font>"));
                    }
                }
            } else {
                view.findViewById(ViewIds.Layout_mpmsg).setVisibility(View.VISIBLE);
                TextView tv_mpmsg = ((TextView) view.findViewById(ViewIds.TV_mpmsg));
                tv_mpmsg.setText(accInfo.getMessage("CHANGE_PASSWORD_MSG").replace("\\n", "\n"));

                // SKIS sets 16 sp text with 15 px and 10 px padding.
                if(accInfo.getBrokerCode().equals("SKIS"))
                {
                    tv_mpmsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tv_mpmsg.setPadding(15, 10, 15, 10);
                }
            }
        } else if (accInfo.isShowWithdrawMsg() && withdrawMode) {
            view.findViewById(ViewIds.Layout_Hint).setVisibility(View.GONE);
            view.findViewById(ViewIds.Layout_mpmsg).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.TV_mpmsg)).setText(accInfo.getMessage("CHANGE_WITHDRAW_PASSWORD_MSG").replace("\\n", "\n"));
        }
    }

    /**
     * Status text goes to loginHelper, not to a dialog; it is used for a failure reply that has no
     * server message.
     */
    protected void setStatus(final String status) {
        loginHelper.setStatusText(status);
    }

    /**
     * Both the OK button and cancelling call onLoginFinish, so closing any alert rebuilds and
     * reopens the whole form with submitting cleared. Only SUN refills the typed passwords from
     * the saved snapshot.
     */
    protected void showAlert(String alert) {
        new AlertDialog.Builder(context).setTitle("訊息通知").setMessage(alert)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onLoginFinish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                        onLoginFinish();
                    }
                }).show();
    }

    /**
     * Only CBS runs the ID-suffix check; every other broker passes. The failure alert says whether
     * the ID was left empty or did not match.
     */
    protected boolean checkIdField() {
        String alert;

        boolean flag;
        if (accInfo.getBrokerCode().equals("CBS"))
            flag = checkIdSuffix();
        else
            flag = true;

        if (!flag) {
            alert = idInput.getText().toString().equals("") ? accInfo.getMessage("CHANGEPW_PW_ID_NOINPUT") : accInfo.getMessage("CHANGEPW_ERR_ID");
            showAlert(alert);
        }
        return flag;
    }

    /**
     * Runs the ID check before the password rules and stops at the first failure, so at most one
     * alert opens.
     */
    protected boolean checkAndValidate(String confirmPassword) {
        if (!checkIdField()) {
            return false;
        }

        if (!validatePwdRules(confirmPassword)) {
            return false;
        }

        return true;
    }

    /**
     * Checks in order and alerts on the first failure: empty field, configured length range,
     * confirmation mismatch, SKIS 6 to 10 length, PrefStore's password rule, then the SUN
     * first-login code, email and phone checks. With limits 6 and 12, a five-character new
     * password alerts PWD_LIMIT with "6" and "12", and the later checks are not reached.
     */
    protected boolean validatePwdRules(String confirmPassword) {
        if (oldPassword.length() > 0 && newPassword.length() > 0 && confirmPassword.length() > 0) {
            if (accInfo.isPwLimit()
                    && (newPassword.length() < accInfo.getPwLimitMin() || newPassword.length() > accInfo.getPwLimitMax())) {
                // A zero bound is shown as an empty string in the PWD_LIMIT text rather than as
                // "0".
                String min = accInfo.getPwLimitMin() == 0 ? "" : String.valueOf(accInfo.getPwLimitMin());
                String max = accInfo.getPwLimitMax() == 0 ? "" : String.valueOf(accInfo.getPwLimitMax());

                showAlert(String.format(accInfo.getMessage("PWD_LIMIT"), min, max));
            } else if (!newPassword.equals(confirmPassword))
                showAlert(accInfo.getMessage("PWD_ERR_COMPARE"));
            else if (brokerCode.equals("SKIS") && (newPassword.length() < 6 || newPassword.length() > 10))
                showAlert(accInfo.getMessage("CA_DL_PWD_LIMIT"));
            else if (!PrefStore.isValidPassword(newPassword)) {
                showAlert(accInfo.getMessage("CHANGEPW_PW_RAW").replace("\\n",
                        "\n"));
            } else if (accInfo.getBrokerCode().equals("SUN") && firstLogin && !isUpperAlnum(emailInput.getText().toString()) && accInfo.USE_SUN_NEW_FIRST_LOGIN)
                showAlert(accInfo.getMessage("EMAIL_FORMAT_INVALID"));
            else if (accInfo.getBrokerCode().equals("SUN") && firstLogin && !isValidEmail(emailInput.getText().toString()) && !accInfo.USE_SUN_NEW_FIRST_LOGIN)
                showAlert(accInfo.getMessage("EMAIL_FORMAT_INVALID"));
            else if (accInfo.getBrokerCode().equals("SUN") && firstLogin && phone.length() < 10)
                showAlert(accInfo.getMessage("PHONENUM_FORMAT_INVALID"));
            else
                return true;
        } else {
            // SUN first login uses a separate empty-field message; on submit its old password is
            // taken from storage rather than typed.
            String alert;
            if (accInfo.getBrokerCode().equals("SUN") && firstLogin)
                alert = accInfo.getMessage("PWD_ERR_EMPTY_WITHOUT_OLDPW");
            else
                alert = accInfo.getMessage("PWD_ERR_EMPTY");
            showAlert(alert);
        }

        return false;
    }

    /**
     * When no user was given, the login result is treated as a login id string and looked up. For
     * mode 100104 without a detail, the result is treated as a String array holding id, branch and
     * account, and the matching entry of the user's type-1 account list becomes detailInfo. Any
     * exception there, such as a failed cast, is printed, and the form still opens.
     */
    @Override
    public void onLoginStart() {
        if (userInfo == null) {
            String loginId = (String) loginHelper.getLoginResult();
            userInfo = userGroup.findUserById(loginId);
        }

        if (changeType == 100104 && detailInfo == null) {
            try {
                String[] result = (String[]) loginHelper.getLoginResult();

                final String ac = result[2];
                final String bid = result[1];

                List<UserDetailInfo> futuresList = userInfo.getAccountList(1);
                if (futuresList != null) {
                    for (UserDetailInfo d : futuresList) {
                        if (d.getAc().equals(ac) && d.getBid().equals(bid)) {
                            detailInfo = d;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        onLoginFinish();
    }

    /**
     * Opens the form dialog. It is also the re-entry point after every alert and after an error
     * reply in mode 100102, so it clears submitting first and builds a new view each time.
     */
    @Override
    public void onLoginFinish() {
        submitting = false;

        // The title defaults by withdrawMode; YTS overrides it by password type W or V.
        String title = withdrawMode ? "出金密碼變更" : "變更登入密碼";

        if(accInfo.getBrokerCode().equals("YTS"))
        {
            if(!TextUtils.isEmpty(userInfo.getMpType())) {
                if (userInfo.getMpType().equals("W"))
                    title = "修改網路密碼";
                else if (userInfo.getMpType().equals("V"))
                    title = "修改語音密碼";
            }
        }

        View view;
        // The SUN new first login uses the dedicated form; every other case uses createChangeView.
        if (accInfo.getBrokerCode().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin)
            view = createFirstLoginView(context);
        else
            view = createChangeView(context);

        AlertDialog.Builder alert_dialog = buildDialog(context, view, title);

        // Gathers the input, validates it, then either sends exactly one request or returns early.
        // AlertDialog closes the form on any button press, and every failed check has already
        // opened an alert that rebuilds it.
        alert_dialog.setPositiveButton(accInfo.getMessage("OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String pwd;
                        // A second press before onLoginFinish resets the flag is ignored.
                        if (submitting) {
                            return;
                        }
                        submitting = true;

                        // SUN first login takes the old password from the "_first_pwd" file when
                        // present. Otherwise it re-adds userInfo at index 0 and uses the current
                        // user's stored password. Email and phone are read only in this branch.
                        if (accInfo.getBrokerCode().equals("SUN") && firstLogin) {
                            byte[] pwdByte = FileStorage.readFileOptional(context, accInfo.getBrokerCode() + "_first_pwd", true);
                            if (pwdByte != null) {
                                oldPassword = FileStorage.decodeUtf8Trimmed(pwdByte);
                            } else {
                                userGroup.addOrReplaceUser(userInfo, 0);
                                oldPassword = userGroup.getCurrentUser().getMp();
                            }
                            email = emailInput.getText().toString();
                            phone = phoneInput.getText().toString();
                        } else
                            oldPassword = oldPwdInput.getText().toString().trim();

                        // The passwords are trimmed, so leading or trailing spaces never reach
                        // validation or the request.
                        newPassword = newPwdInput.getText().toString().trim();
                        String confirmPassword = confirmPwdInput.getText().toString().trim();


                        // The snapshot is taken before validation so a rejected attempt can be
                        // restored into the rebuilt form.
                        savedOldPassword = oldPassword;
                        savedNewPassword = newPassword;
                        savedConfirmPassword = confirmPassword;

                        String idLabel = "";
                        if (accountSpinner != null && accountSpinner.getSelectedItem() != null)
                            idLabel = accountSpinner.getSelectedItem().toString();

                        // CTY gets only the empty-field check.
                        if (brokerCode.equals("CTY")) {
                            if (!validateInputs(confirmPassword))
                                return;
                        } else {
                            if (!checkAndValidate(confirmPassword))
                                return;
                        }

                        // Outside first login, every mode except 100103 ends here. Only 100104
                        // sends a request: W7104 built from the id, the branch and account from
                        // the detail or the login result, and the first group user's key.
                        if (!firstLogin && changeType != 100103) {
                            if (changeType == 100104) {
                                String[] result = (String[]) loginHelper.getLoginResult();

                                String idToSend;
                                // The login result's first element is used only when userInfo is
                                // null; otherwise the user's id is used, and with neither the id
                                // is empty.
                                if (userInfo == null && result != null) {
                                    idToSend = result[0];
                                    accountId = idToSend;
                                } else if (userInfo != null) {
                                    accountId = userInfo.getId();
                                    idToSend = accountId;
                                } else {
                                    idToSend = "";
                                }

                                String ac;
                                String bid;
                                if (detailInfo == null) {
                                    bid = result[1];
                                    ac = result[2];
                                } else {
                                    bid = detailInfo.getBid();
                                    ac = detailInfo.getAc();
                                }

                                String key = "";

                                // An empty group, or a null key on the first group user, sends an
                                // empty key.
                                if (userGroup.getGroup().size() <= 0
                                        || userGroup.getGroup().get(0).getKey() == null)
                                    key = "";
                                else
                                    key = userGroup.getGroup().get(0).getKey();

                                loginHelper
                                        .updateUserData(
                                                ChangePasswordHelper.this,
                                                TradeRequestBuilder.buildW7104Request(
                                                        oldPassword,
                                                        newPassword,
                                                        idToSend,
                                                        bid,
                                                        ac,
                                                        key,
                                                        loginInfo.SN,
                                                        accInfo.getVersion(),
                                                        loginInfo.PhoneIMEI,
                                                        loginInfo.TimeMargin,
                                                        accInfo.getBrokerCode()));
                            }
                            return;
                        }

                        String idToSend;
                        // On first login, a non-empty id on userInfo wins. Otherwise the raw login
                        // result string is used as the id. The id goes out decoded, as
                        // selectUserById below compares it.
                        if (!firstLogin) {
                            if (userInfo == null || TextUtils.isEmpty(userInfo.getId())) {
                                String loginId = (String) loginHelper.getLoginResult();
                                idToSend = loginId;
                            } else {
                                idToSend = userInfo.getDecodedId();
                            }
                        } else {
                            if (userInfo != null
                                    && !TextUtils.isEmpty(userInfo.getId())) {
                                idToSend = userInfo.getDecodedId();
                            } else {
                                String loginId = (String) loginHelper.getLoginResult();
                                idToSend = loginId;
                            }
                        }
                        // Kept for the 100103 result case, which updates stored accounts under
                        // this id.
                        accountId = idToSend;

                        // With no userInfo, the user is selected by id in userGroup and its key is
                        // read. Otherwise userInfo is placed at index 0 of the group and its own
                        // key is used, or an empty key when it is blank.
                        String key = "";
                        if (userInfo == null) {
                            userGroup.selectUserById(idToSend);
                            if (userGroup.getGroup().size() <= 0
                                    || userGroup.getCurrentUser().getKey() == null)
                                key = "";
                            else
                                key = userGroup.getCurrentUser().getKey();
                        } else {
                            userGroup.addOrReplaceUser(userInfo, 0);
                            if (!TextUtils.isEmpty(userInfo.getKey()))
                                key = userInfo.getKey();
                            else
                                key = "";
                        }

                        // On first login, a key saved in the "_first_key" file overrides the one
                        // found above; clearFirstKey deletes that file.
                        if (firstLogin) {
                            byte[] keyByte = FileStorage.readFileOptional(context, brokerCode + "_first_key", true);
                            if (keyByte != null)
                                key = FileStorage.decodeUtf8Trimmed(keyByte);
                        }

                        // Resolves branch and account by broker. TTB and TBS take the first detail
                        // whose id equals the user's id, which also replaces the id sent, and fall
                        // back to the first stock account; with no user they take the first detail
                        // in the group. PSC uses the default account or the login branch and
                        // account; for id logins it sends the login account as the id with an
                        // empty branch and account. Other brokers use the login branch and account
                        // only when both are set.
                        String ac;
                        String bid;
                        if (!firstLogin
                                || brokerCode.equals("TTB")
                                || brokerCode.equals("TBS")) {

                            if (brokerCode.equals("TTB")
                                    || brokerCode.equals("TBS")) {
                                if (userInfo != null) {
                                    boolean hasAlign = false;
                                    bid = "";
                                    ac = "";
                                    List<UserDetailInfo> alignAccountLIst = userGroup
                                            .getAllDetails();
                                    for (int i = 0; i < alignAccountLIst.size(); ++i) {
                                        if (alignAccountLIst.get(i).getId()
                                                .equals(userInfo.getId())) {
                                            hasAlign = true;
                                            String subAcDetailNo = alignAccountLIst
                                                    .get(i).getId();
                                            bid = alignAccountLIst.get(i)
                                                    .getBid();
                                            ac = alignAccountLIst.get(i)
                                                    .getAc();
                                            idToSend = subAcDetailNo;
                                            break;
                                        }
                                    }
                                    // Reached only when no detail matched; with no stock accounts,
                                    // bid and ac stay empty.
                                    if (!hasAlign
                                            && userInfo.getStockAccounts().size() > 0) {
                                        idToSend = userInfo.getStockAccounts()
                                                .get(0).getId();
                                        bid = userInfo.getStockAccounts().get(0)
                                                .getBid();
                                        ac = userInfo.getStockAccounts().get(0)
                                                .getAc();
                                    }
                                } else {
                                    List<UserDetailInfo> detailList = userGroup
                                            .getAllDetails();

                                    idToSend = detailList.get(0).getId();
                                    bid = detailList.get(0).getBid();
                                    ac = detailList.get(0).getAc();
                                }

                            } else if (brokerCode.equals("PSC")) {
                                if (userInfo == null) {
                                    bid = accInfo.getDefaultAccount()[0];
                                    ac = accInfo.getDefaultAccount()[1];
                                } else {
                                    if (userInfo.isAccountLogin()) {
                                        bid = userInfo.getLoginBid();
                                        ac = userInfo.getLoginAc();
                                    } else {
                                        idToSend = userInfo.getLoginAc();
                                        bid = "";
                                        ac = "";
                                    }
                                }
                            } else {
                                if (userInfo != null
                                        && !TextUtils.isEmpty(userInfo.getLoginAc())
                                        && !TextUtils.isEmpty(userInfo.getLoginBid())) {
                                    bid = userInfo.getLoginBid();
                                    ac = userInfo.getLoginAc();
                                } else {
                                    bid = "";
                                    ac = "";
                                }
                            }
                        } else if (brokerCode.equals("PSC")) {
                            if (userInfo == null) {
                                bid = accInfo.getDefaultAccount()[0];
                                ac = accInfo.getDefaultAccount()[1];
                            } else {
                                if (userInfo.isAccountLogin()) {
                                    bid = userInfo.getLoginBid();
                                    ac = userInfo.getLoginAc();
                                } else {
                                    idToSend = userInfo.getLoginAc();
                                    bid = "";
                                    ac = "";
                                }
                            }
                        } else if (brokerCode.equals("YUCN")) {
                            if (userInfo != null) {
                                UserDetailInfo[] details = userInfo.currentUDI;
                                if (details.length > 0) {
                                    bid = details[0].BID;
                                    ac = details[0].AC;
                                } else {
                                    ac = "";
                                    bid = "";
                                }
                            } else {
                                bid = "";
                                ac = "";
                            }
                        } else {
                            bid = "";
                            ac = "";
                        }

                        // For login types 8 and 9, the branch and account are replaced unless
                        // LOGIN_ID_BRANCH_CHANGE_TRY is stored and non-zero. Mode 100103 takes the
                        // current user's first account, and other modes split the login result on
                        // '#': "9A00#123456#S" gives bid "9A00", ac "123456" and subCode "S". A
                        // two-part result leaves subCode unchanged.
                        if (accInfo.getLoginType() == 9 ||
                                accInfo.getLoginType() == 8)
                        {
                            byte[] accountInfo = PrefStore.readData(context, "LOGIN_ID_BRANCH_CHANGE_TRY");
                            if (accountInfo == null || Integer.parseInt(FileStorage.decodeUtf8Trimmed(accountInfo)) == 0)
                            {
                                if(changeType == 100103)
                                {
                                    List<UserDetailInfo> detailInfos = userGroup.getCurrentUser().getAllAccounts();
                                    if (detailInfos != null && detailInfos.size() > 0) {
                                        bid = detailInfos.get(0).getBid();
                                        ac = detailInfos.get(0).getAc();
                                    }
                                }
                                else {
                                    String[] acinfo = ((String) loginHelper.getLoginResult()).split("#");
                                    bid = acinfo[0];
                                    ac = acinfo[1];

                                    if (acinfo.length > 2)
                                        subCode = acinfo[2];
                                }
                            }
                        }

                        if (changeType == 100103
                                && TPParameters.getInstance().getLogin7004() == 3
                                && !TextUtils.isEmpty(idLabel)) {
                            // The spinner labels are built as "bid-ac", with a "證 " or "期 " type
                            // prefix on the CBS list. Splitting on '-' recovers the branch and
                            // account, and the type prefix is removed from the bid part.
                            bid = idLabel.split("-")[0].replaceFirst("^(證 |期 )", "");
                            ac = idLabel.split("-")[1];

                            // The loop has no break, so when several details share the branch and
                            // account, the last one's type becomes subCode.
                            List<UserDetailInfo> all_details = userGroup.getAllDetails();
                            for (int idx = 0; idx < all_details.size(); ++idx) {
                                if (all_details.get(idx).getBid().equals(bid) && all_details.get(idx).getAc().equals(ac)) {
                                    subCode = all_details.get(idx).getType();
                                }
                            }
                        }

                        if (brokerCode.equals("TCB")
                                && changeType == 100103) {

                        } else {
                            // For mode 100103 the typed old password must equal the password
                            // stored on the user, except for TCB. A mismatch shows an alert, which
                            // rebuilds the dialog.
                            if (changeType == 100103
                                    && !isSameText(userInfo.getMp(), oldPassword)) {
                                String alert = accInfo.getMessage("PWD_ERR_SAME");
                                showAlert(alert);
                                return;
                            }
                        }

                        // The static fallback applies only when no id was resolved at all; an
                        // empty id is sent as is.
                        if (idToSend == null && !fallbackAccount.equals(""))
                            idToSend = fallbackAccount;


                        // subAC is the first active user's id or, on first login with no active
                        // users, the id being sent. accountType is the user's password type;
                        // without a user it is the current user's type outside first login and
                        // empty on first login.
                        String subAC;
                        String accountType;
                        if (firstLogin) {
                            List<UserInfo> userList = userGroup.getActiveUsers();
                            if (userList == null || userList.isEmpty()) {
                                subAC = idToSend;
                            } else {
                                subAC = userList.get(0).getId();
                            }

                            if (userInfo != null) {
                                accountType = userInfo.getMpType();
                            } else {
                                accountType = "";
                            }
                        } else {
                            // Outside first login, at least one active user is required here.
                            subAC = userGroup.getActiveUsers().get(0).getId();
                            if (userInfo != null) {
                                accountType = userInfo.getMpType();
                            } else {
                                accountType = userGroup.getCurrentUser().getMpType();
                            }
                        }

                        // PSC reads the sync choice from showPwdCheckBox when one exists;
                        // otherwise syncFlag keeps its last value.
                        if(brokerCode.equals("PSC"))
                        {
                            if(showPwdCheckBox != null)
                                syncFlag = showPwdCheckBox.isChecked() ? "Y" : "N";
                        }

                        // Branch and account pass through these hooks, which return them unchanged
                        // here, so a subclass can transform them before sending.
                        String idForSend = identityForNew(bid);
                        String accForSend = identityForOld(ac);

                        // The SUN new first login sends W7002 and keeps the account, key and login
                        // id for the questionnaire request that may follow.
                        if (brokerCode.equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin) {
                            savedAccount = idToSend;
                            savedSubAccount = key;
                            savedLoginId = subAC;

                            pwd = TradeRequestBuilder.buildW7002Request(idToSend, idForSend, accForSend, subCode,
                                    key, oldPassword, newPassword, loginInfo.SN, loginInfo.PhoneIMEI,
                                    loginInfo.TimeMargin, accInfo.getBrokerCode(), email, phone, subAC, accountType, syncFlag);
                        } else {
                            // Every other case sends W7004. An empty branch or account is filled
                            // from the first account of the first active user, when one exists.
                            List<UserInfo> users = userGroup.getActiveUsers();
                            if(users.size() != 0) {
                                List<UserDetailInfo> details = users.get(0).getAllAccounts();
                                UserDetailInfo detailInfo = details.get(0);

                                if (TextUtils.isEmpty(idForSend))
                                    idForSend = detailInfo.getBid();
                                if (TextUtils.isEmpty(accForSend))
                                    accForSend = detailInfo.getAc();
                            }

                            pwd = TradeRequestBuilder.buildW7004Request(idToSend, idForSend, accForSend, subCode,
                                    key, oldPassword, newPassword, loginInfo.SN, loginInfo.PhoneIMEI,
                                    loginInfo.TimeMargin, accInfo.getBrokerCode(), email, phone, subAC, accountType, syncFlag, "N");
                        }

                        // The reply arrives in onTelegramReceived, because this helper is passed
                        // as the listener.
                        loginHelper.updateUserData(ChangePasswordHelper.this, pwd);
                    }
                }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener() {
                    // On first login, cancel deletes the saved first-login key and then acts by
                    // exitMode. 1 removes the last user in the group and 2 marks it as not logged
                    // in, both then opening ACCOUNT_MANAGER; any other value exits through
                    // DIALOG_EXIT. Outside first login it only dismisses.
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (firstLogin) {
                            clearFirstKey();
                            if (exitMode == 1) {
                                UserInfo user = userGroup.getUserAt(userGroup.getGroup()
                                        .size() - 1);
                                userGroup.removeUser(user);
                                loginHelper.requestLoginPermissions("ACCOUNT_MANAGER", null, null);
                            } else if (exitMode == 2) {
                                userGroup.getUserAt(userGroup.getGroup().size() - 1).setLogin(false);
                                loginHelper.requestLoginPermissions("ACCOUNT_MANAGER", null, null);
                            } else
                                loginHelper.setAccountAndId("DIALOG_EXIT", accInfo.getMessage("LOGIN_EXIT"));
                        } else
                            dismissDialog(dialogInterface);
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling on first login always exits through DIALOG_EXIT, whatever
                        // exitMode holds.
                        if (firstLogin) {
                            clearFirstKey();
                            loginHelper.setAccountAndId("DIALOG_EXIT", accInfo.getMessage("LOGIN_EXIT"));
                        } else
                            dismissDialog(dialog);
                    }
                })

        ;

        // Subclasses can adjust the builder here; the base hook does nothing.
        decorateDialog(alert_dialog);

        alert_dialog.show();
    }

    /**
     * Handles the reply to any request sent with this listener, including the questionnaire. UI
     * work is posted through handler or runOnUiThread rather than done here. A non-zero
     * gatewayCode or peterCode sends the reply message to case 100105; otherwise the check code is
     * verified before the payload is read.
     */
    @Override
    public void onTelegramReceived(TPTelegramData param) {
        if (param.gatewayCode != 0 || param.peterCode != 0) {
            String message = param.message;
            handler.sendMessage(handler.obtainMessage(100105, message));
            return;
        }

        //判定是否CheckCode不吻合的狀況
        if (!PrefStore.isCheckCodeValid(param)) {
            //重設ServerCHKCODE
            accInfo.ServerCHKCODE = "";

            // A check-code mismatch clears accInfo.ServerCHKCODE and shows the check-code error on
            // the UI thread; the payload is not read.
            final Activity currentActivity = (Activity) context;
            currentActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    PrefStore.showCheckCodeError(context);
                }
            });

            return;
        }

        //首登回應可能是String[]或AccountsObject
        if (firstLogin && accInfo.getBrokerCode().equals("SUN") && accInfo.USE_SUN_NEW_FIRST_LOGIN) {
            // For the SUN new first login, the payload is either a String array or an
            // AccountsObject, and both kinds delete the "_first_pwd" file before posting. A "Y"
            // first element in an array with more than three entries opens the questionnaire; any
            // other array shows element 3 in the success dialog.
            if(param.tp instanceof String[]) {
                String[] result = (String[]) param.tp;
                if (result != null && result.length > 3 && !TextUtils.isEmpty(result[0]) && TextUtils.equals("Y", result[0])) {
                    FileStorage.deleteFileOptionalEncrypt(context, accInfo.getBrokerCode() + "_first_pwd", true);
                    handler.sendMessage(handler.obtainMessage(100106, result)); //ResultHandler會顯示問卷
                } else {
                    FileStorage.deleteFileOptionalEncrypt(context, accInfo.getBrokerCode() + "_first_pwd", true);
                    handler.sendMessage(handler.obtainMessage(100107, result[3])); //ResultHandler會顯示提醒訊息
                }
            } else if (param.tp instanceof AccountsObject) {
                FileStorage.deleteFileOptionalEncrypt(context, accInfo.getBrokerCode() + "_first_pwd", true);
                handler.sendMessage(handler.obtainMessage(100107, ((AccountsObject)param.tp).getMsg())); //ResultHandler會顯示提醒訊息
            }
            return;
        }

        // Other replies carry an AccountsObject, and code "0" means success.
        AccountsObject obj = (AccountsObject) param.tp;
        if (obj.getCode().equals("0")) {
            if (firstLogin) {
                FileStorage.deleteFileOptionalEncrypt(context, accInfo.getBrokerCode() + "_first_pwd", true);
                handler.sendMessage(handler.obtainMessage(100102, obj));
            } else {
                handler.sendMessage(handler.obtainMessage(100103, obj));

                // With touch login enabled, the record key is the current detail for account
                // logins. Otherwise it is the user id or the login result, prefixed with the id
                // prefix and '-' when one is configured: prefix "AB" and id "X1" give "AB-X1".
                if(accInfo.isTouchLoginEnabled()) {
                    String mpKey;

                    if (userInfo != null && userInfo.isAccountLogin()) {
                        mpKey =""+userInfo.getCurrentDetail();
                    } else {
                        if(userInfo != null && !TextUtils.isEmpty(userInfo.getId()))
                            mpKey = userInfo.getId();
                        else
                            mpKey = (String)loginHelper.getLoginResult();

                        if (accInfo.hasIdPrefix()) {
                            mpKey = accInfo.getIdPrefix() + "-" + mpKey;
                        }
                    }

                    //pwdStore中的id與mp皆為加密後的資料，查詢與更新時也需加密
                    boolean bIsTouchUsed = pwdStore.isTouchUsed(
                            CipherUtils.encryptString(mpKey),
                            accInfo.getBrokerCode());
                    // The used flag is read before the old record is deleted, so the new record,
                    // stored with the encrypted new password, keeps that flag as "1" or "0".
                    pwdStore.deleteTouchRecord(
                            CipherUtils.encryptString(mpKey),
                            accInfo.getBrokerCode());
                    pwdStore.updateTouchRecord(
                            CipherUtils.encryptString(mpKey),
                            CipherUtils.encryptString(newPassword),
                            accInfo.getBrokerCode(),
                            bIsTouchUsed ? "1" : "0");
                }
            }
        } else if (obj.getMsg().equals("")) {
            // A failure without a server message only updates the status text; no dialog opens and
            // the form is not rebuilt.
            String error = accInfo.getMessage("PWD_CHANGE_FAIL");
            setStatus(accInfo.getMessage("PWD_CHANGE_FAIL"));
        } else {
            // Any other failure shows the server message through case 100105.
            String alert = obj.getMsg();
            handler.sendMessage(handler.obtainMessage(100105, obj.getMsg()));
        }
    }

    @Override
    public void setStateListener(LoginStateListener caller) {
        this.caller = caller;
    }

    @Override
    public void setLoginMode(int mode) {
        // Must be called before the dialog opens; firstLogin is set true only here.
        changeType = mode;
        firstLogin = (mode == 100102);
    }

    @Override
    public void setRememberPassword(boolean rememberPassword) {
        // The flag passed in becomes withdrawMode, which switches the title and the message panel.
        this.withdrawMode = rememberPassword;
    }

    @Override
    public void setNotification(ITPNotification notification) {
        this.notification = notification;
    }

    @Override
    public void setUserDetail(UserDetailInfo detail) {
        // A detail given here spares onLoginStart its lookup for mode 100104.
        this.detailInfo = detail;
    }

    @Override
    public void setAccountInfo(FingerprintAuthenticator listener) {
        this.listener = listener;
    }

    protected void setupAccountSpinner(View view) {
        // The spinner appears only when the 7004 login setting is 3. Otherwise accountSpinner is
        // not set here, and the OK handler reads an empty label when it is null.
        if (TPParameters.getInstance().getLogin7004() == 3) {
            LinearLayout layout_change_pw = ((LinearLayout) view
                    .findViewById(ViewIds.Layout_ChangePW));
            layout_change_pw.setVisibility(View.VISIBLE);

            ArrayAdapter<String> adapter;
            if (device.isPadOrTv())
            {
                adapter = new AccountFilterHelper.StyledSpinnerAdapter(context,
                        LayoutIds.spinner_textview_pad, buildAccountList());
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview_pad);
            }
            else
            {
                adapter = new AccountFilterHelper.StyledSpinnerAdapter(context,
                        LayoutIds.spinner_textview, buildAccountList());
                adapter.setDropDownViewResource(LayoutIds.spinner_drop_textview);
            }

            // Labels come from buildAccountList; the pad and phone adapters differ only in their
            // layouts.
            accountSpinner = (Spinner) view.findViewById(ViewIds.sp_changepw);
            accountSpinner.setAdapter(adapter);
        }
    }

    protected boolean isSameText(String newPass, String oldPass) {
        // Calls equals on the first argument, so that argument must be non-null; mode 100103
        // passes the stored password first.
        return newPass.equals(oldPass);
    }

    protected void dismissDialog(DialogInterface dialogInterface) {
        // Subclass hook; the base only dismisses.
        dialogInterface.dismiss();
    }

    /**
     * Wraps the view in a builder with a title. Non-CBS brokers with an empty aid keep the layout
     * labels, except CAP, which sets its own labels and hints, adds a show-password checkbox and
     * uses a title with a rules button; the others get a plain title. CBS, or any broker with an
     * aid set, gets message-based labels, the SUN refill and first-login layout, and a custom
     * title with a rules button.
     */
    protected AlertDialog.Builder buildDialog(Context context, View view, String title) {
        ACCInfo accInfo = ACCInfo.getInstance();

        AlertDialog.Builder alert_dialog;
        if (!accInfo.getBrokerCode().equals("CBS") && accInfo.getAid().equals("")) {
            if(accInfo.getBrokerCode().equals("CAP")) {
                ((TextView) view.findViewById(ViewIds.TX_SOURCE_PW)).setText("舊密碼：");
                ((TextView) view.findViewById(ViewIds.TX_NEW_PW)).setText("新密碼：");
                ((TextView) view.findViewById(ViewIds.TX_NEW_PW2)).setText("確認新密碼：");

                oldPwdInput.setHint("請輸入舊密碼");
                newPwdInput.setHint("請輸入新密碼");
                confirmPwdInput.setHint("再次確認新密碼");

                // The checkbox row is appended to the root view, which must be a ViewGroup for the
                // cast.
                RelativeLayout layout_check_pw = new RelativeLayout(this.context);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) view).addView(layout_check_pw, params2);


                final CheckBox pwdCBox = new CheckBox(this.context);
                pwdCBox.setTextColor(Color.WHITE);
                pwdCBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getStatusCode("TEXT_SIZE"));
                pwdCBox.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
                pwdCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same toggle as in createChangeView: the cursor positions survive the
                        // input type change.
                        int et_user_cursor_position = oldPwdInput.getSelectionStart();
                        int et_pass_cursor_position = newPwdInput.getSelectionStart();
                        int et_pass_cursor_position2 = confirmPwdInput.getSelectionStart();
                        if (isChecked) {
                            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        oldPwdInput.setSelection(et_user_cursor_position);
                        newPwdInput.setSelection(et_pass_cursor_position);
                        confirmPwdInput.setSelection(et_pass_cursor_position2);
                    }

                });
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layout_check_pw.addView(pwdCBox, rp);


                // The custom title's button opens the rule text through ruleClickListener.
                LayoutInflater inflater = LayoutInflater.from(context);
                View titleView = inflater.inflate(LayoutIds.order_o_strategy_title, null);
                ((TextView) titleView.findViewById(ViewIds.TV_TITLE_NAME)).setText(title);
                Button btn_detail = (Button) titleView.findViewById(ViewIds.BTN_DETAIL);
                btn_detail.setText("密碼規則");
                btn_detail.setOnClickListener(ruleClickListener);

                alert_dialog = new AlertDialog.Builder(context)
                        .setCustomTitle(titleView)
                        .setView(view)
                ;
            }
            else {
                alert_dialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setView(view)
                ;
            }
        } else {
            // Labels first come from bindChangeLabels, then the three password labels are
            // overwritten with the edit titles.
            bindChangeLabels(view);

            TextView title_oldpwd = (TextView) view
                    .findViewById(ViewIds.TX_SOURCE_PW);
            title_oldpwd.setText(accInfo
                    .getMessage("CHANGEPW_PASS_OLD_EDIT_TITLE"));
            ((TextView) view.findViewById(ViewIds.TX_NEW_PW))
                    .setText(accInfo
                            .getMessage("CHANGEPW_PASS_NEW_DEIT_TITLE"));
            ((TextView) view.findViewById(ViewIds.TX_NEW_PW2))
                    .setText(accInfo.getMessage("CHANGEPW_PASS_EDIT_TITLE"));

            if (accInfo.getBrokerCode().equals("SUN")) {
                oldPwdInput.setHint(accInfo.getMessage("ENTER_OLD_MP"));
                newPwdInput.setHint(accInfo.getMessage("ENTER_NEW_MP"));
                confirmPwdInput
                        .setHint(accInfo.getMessage("CONFIRM_NEW_MP"));

                // Refills pass through identity, which returns the text unchanged here.
                if (!TextUtils.isEmpty(savedNewPassword))
                    newPwdInput.setText(identity(savedNewPassword));
                if (!TextUtils.isEmpty(savedConfirmPassword))
                    confirmPwdInput.setText(identity(savedConfirmPassword));
                if (!TextUtils.isEmpty(savedOldPassword))
                    oldPwdInput.setText(identity(savedOldPassword));

                if (firstLogin) {
                    if (!TextUtils.isEmpty(email))
                        emailInput.setText(email);

                    if (!TextUtils.isEmpty(phone))
                        phoneInput.setText(phone);

                    // The new first login hides the custom field row, while the older flow shows
                    // the email row. Both show the phone row and hide the old-password row.
                    if(accInfo.USE_SUN_NEW_FIRST_LOGIN && firstLogin) {
                        view.findViewById(ViewIds.Layout_Custom).setVisibility(View.GONE);
                    } else {
                        view.findViewById(ViewIds.Layout_CheckEMAIL).setVisibility(View.VISIBLE);
                    }

                    view.findViewById(ViewIds.Layout_CheckPHONE).setVisibility(View.VISIBLE);

                    view.findViewById(ViewIds.layout_orginalpw).setVisibility(View.GONE);
                }

                // SUN also gets a show-password checkbox, toggled the same way as the CAP one.
                RelativeLayout layout_check_pw = new RelativeLayout(context);
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) view).addView(layout_check_pw, rl);

                final CheckBox pwdCBox = new CheckBox(context);
                pwdCBox.setTextColor(Color.WHITE);
                pwdCBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginHelper.getStatusCode("TEXT_SIZE"));
                pwdCBox.setText(accInfo.getMessage("LOGIN_CHECK_PW_SHOW"));
                pwdCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        int et_user_cursor_position = oldPwdInput.getSelectionStart();
                        int et_pass_cursor_position = newPwdInput
                                .getSelectionStart();
                        int et_pass_cursor_position2 = confirmPwdInput
                                .getSelectionStart();
                        if (isChecked) {
                            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            newPwdInput
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            confirmPwdInput
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        } else {
                            oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            confirmPwdInput
                                    .setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                        oldPwdInput.setSelection(et_user_cursor_position);
                        newPwdInput.setSelection(et_pass_cursor_position);
                        confirmPwdInput.setSelection(et_pass_cursor_position2);
                    }

                });
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layout_check_pw.addView(pwdCBox, rp);
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            View titleView = inflater.inflate(
                    LayoutIds.order_o_strategy_title, null);
            ((TextView) titleView.findViewById(ViewIds.TV_TITLE_NAME)).setText(title);
            Button btn_detail = (Button) titleView
                    .findViewById(ViewIds.BTN_DETAIL);
            btn_detail.setText("密碼規則");
            btn_detail.setOnClickListener(ruleClickListener);
            // The rules button is hidden for SKIS and CTY, and whenever isPwRuleBtnGone is set.
            if(accInfo.getBrokerCode().equals("SKIS") || accInfo.getBrokerCode().equals("CTY") || accInfo.isPwRuleBtnGone())
                btn_detail.setVisibility(View.GONE);

            alert_dialog = new AlertDialog.Builder(context)
                    .setCustomTitle(titleView)
                    .setView(view)
            ;
        }
        return alert_dialog;
    }

    /**
     * Inflates one password field with an eye icon. Pressing the icon shows the text, and
     * releasing it or cancelling the gesture masks it again. The caret position is restored after
     * each change, and returning true consumes the touch.
     */
    public View createEyeView(){
        final View view = View.inflate(context, LayoutIds.et_show_mp_eye, null);
        ImageView imv_show_mp =  (ImageView)view.findViewById(ViewIds.imv_show_mp);
        final EditText input =  (EditText)view.findViewById(ViewIds.et_show_mp);
        imv_show_mp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int cursorPosition = input.getSelectionStart();
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                input.setSelection(cursorPosition);
                return true;
            }
        });

        return view;
    }

    /**
     * Stores the new password in two places. In the saved user list, every entry matching userInfo
     * is marked logged in and given the password before saving. In memory, userInfo gets it or,
     * when userInfo is null, each group user whose id equals accountNo. The 100103 result case
     * passes loginHelper's account number and accountId.
     */
    protected void updateAccountsAfterChange(String accountAdd,
                                             String accountNo, String newPass) {
        UserInfo[] infos;

        // With Login_7005_Mode 1 the saved users are loaded for the first group user's login
        // account and branch; otherwise the general saved list is loaded.
        if(accInfo.Login_7005_Mode == 1) {
            infos = userGroup.loadSavedUsersFor(context, userGroup.getUserAt(0).getLoginAc(), userGroup.getUserAt(0).getLoginBid());
        }

        else
            infos = userGroup.loadSavedUsers(context);
        // update account data
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].isSameAs(userInfo)) {
                    infos[i].setLogin(true);
                    infos[i].setMp(newPass);
                }
            }
            // save accounts data
            saveAccounts(accountAdd, infos);
        }

        // update users in memory
        if (userInfo != null)
            userInfo.setMp(newPass);
        else {
            List<UserInfo> list = userGroup.getGroup();
            for (int i = 0; i < list.size(); i++) {
                UserInfo tmp = list.get(i);
                if (tmp.getId().equals(accountNo))
                    tmp.setMp(newPass);
            }
        }
    }

    /**
     * Serializes the users and stores them under a name ending in "MAM". Login types 5 and 6, and
     * TBS or CBS account logins, add the first active user's branch and account: broker "TBS",
     * accountAdd "A1", bid "9A00" and ac "123456" give "TBSA19A00123456MAM". With Login_7005_Mode
     * 1 the name is the broker plus the first group user's branch and account instead.
     */
    protected void saveAccounts(String accountAdd, UserInfo[] infos) {
        try {
            byte[] user_mam = CertificateUtils.serializeObject(infos);
            if(accInfo.getLoginType() == 6 || accInfo.getLoginType() == 5 ||
                    (brokerCode.equals("TBS") && userGroup.getUserAt(0).isAccountLogin()) ||
                    (brokerCode.equals("CBS") && userGroup.getUserAt(0).isAccountLogin())) {
                UserInfo activeUser = userGroup.getActiveUsers().get(0);
                String key = null;
                // An active user without a login branch or account uses the branch and account of
                // its first account.
                if (TextUtils.isEmpty(activeUser.getLoginBid()) || TextUtils.isEmpty(activeUser.getLoginAc())) {
                    List<UserDetailInfo> details = activeUser.getAllAccounts();
                    key = details.get(0).getBid() + details.get(0).getAc();
                } else
                    key = activeUser.getLoginBid() + activeUser.getLoginAc();
                if (accInfo.Login_7005_Mode == 1)
                    CertificateUtils.saveCertData(context, brokerCode + (userGroup.getUserAt(0).getLoginBid() + userGroup.getUserAt(0).getLoginAc()) + "MAM", user_mam);
                else
                    CertificateUtils.saveCertData(context, brokerCode + accountAdd + key + "MAM", user_mam);
            }else
                CertificateUtils.saveCertData(context, brokerCode + accountAdd + "MAM", user_mam);

        } catch (IOException e) {
            // A write failure is only printed; callers get no signal, and the in-memory users
            // still receive the new password afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Hook for the account value sent; it returns the value unchanged here.
     */
    protected String identityForOld(String data) {
        return data;
    }

    /**
     * Hook for the branch value sent; it returns the value unchanged here.
     */
    protected String identityForNew(String data) {
        return data;
    }

    /**
     * Called just before the form dialog is shown.
     */
    protected void decorateDialog(AlertDialog.Builder alert_dialog) {

    }

    /**
     * Runs on the Looper of the thread that built the helper; each case reads fields filled in
     * during submit.
     */
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // First-login success shows PWD_FIRST_CHANGE_SUCCESS when a fallback id is set and the
            // server text otherwise. The saved first-login key is deleted before the dialog shows.
            if (msg.what == 100102) {
                final AccountsObject obj = (AccountsObject) msg.obj;

                String msg1;

                if (!fallbackAccount.equals(""))
                    msg1 = accInfo.getMessage("PWD_FIRST_CHANGE_SUCCESS");
                else
                    msg1 = obj.getMsg();

                clearFirstKey();

                new AlertDialog.Builder(context)
                        .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage(msg1)
                        .setPositiveButton("確　定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        if (!fallbackAccount.equals(""))
                                            fallbackAccount = "";

                                        // exitMode 1 removes the last user in the group. exitMode
                                        // 2 finds userInfo's match by id, branch and account,
                                        // marks it not logged in and removes it. The user picked
                                        // then loses its first-login mark and, when shouldRelogin
                                        // allows, is logged in again.
                                        boolean isExit = (exitMode == 1);
                                        boolean isDeactivate = (exitMode == 2);
                                        UserInfo active = userInfo;
                                        if (isExit || isDeactivate) {
                                            if (isExit) {
                                                active = userGroup
                                                        .getUserAt(userGroup.getGroup()
                                                                .size() - 1);
                                            } else {
                                                active = userGroup.findUserInfo(
                                                        userInfo.getId(), userInfo
                                                                .getLoginBid(), userInfo
                                                                .getLoginAc());
                                                active.setLogin(false);
                                            }

                                            userGroup.removeUser(active);
                                        }
                                        active.setFirst(false);

                                        if (shouldRelogin())
                                            loginAfterChange(active);

                                    }
                                }).show();
            } else if (msg.what == 100103) {
                // Regular success. Saved and in-memory users get the new password before the
                // message shows; an empty server message falls back to PWD_CHANGE_SUCCESS, and OK
                // moves to the MENU screen.
                final AccountsObject obj = (AccountsObject) msg.obj;
                String loginId = loginHelper.getAccountNumber();
                updateAccountsAfterChange(loginId, accountId, newPassword);
                String msg1 = obj.getMsg()
                        .length() == 0 ? accInfo.getMessage("PWD_CHANGE_SUCCESS")
                        : obj.getMsg();

                showMessage(100103, msg1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                dialogInterface.dismiss();
                                loginHelper.requestLoginPermissions("MENU", null, null);
                            }
                        });
            } else if (msg.what == 100105) {
                // Error message. In mode 100102, OK reopens the form for another try; other modes
                // run clearFirstKey and close the message.
                String error_message = (String) msg.obj;
                showMessage(100105, error_message,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (changeType == 100102)
                                    onLoginFinish();
                                else
                                    clearFirstKey();

                                dialog.dismiss();
                            }
                        });
            }
            //首登問卷
            else if (msg.what == 100106) {
                // Questionnaire for the SUN new first login. Element 3 is the message, and
                // elements 1 and 2 go into W8001 with the saved account, key and login id. Choice
                // 1 sends "1", while choice 2 or no choice sends "0". The reply comes back through
                // onTelegramReceived.
                final String[] parts = (String[]) msg.obj;

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(LayoutIds.questionnaires_msg, null);

                TextView tv_title = (TextView) view.findViewById(ViewIds.tv_title);
                tv_title.setText(accInfo.getMessage("MSG_NOTIFICATION"));
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

                TextView tv_msg = (TextView) view.findViewById(ViewIds.tv_msg);
                tv_msg.setText(parts[3]);
                tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tv_msg.invalidate();

                TextView tv_msg2 = (TextView) view.findViewById(ViewIds.tv_msg2);
                tv_msg2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv_msg2.invalidate();

                RadioGroup questionnaires = (RadioGroup) view.findViewById(ViewIds.rg_questionaries);
                final RadioButton rb_choise1 = (RadioButton) view.findViewById(ViewIds.rb_choise1);
                RadioButton rb_choise2 = (RadioButton) view.findViewById(ViewIds.rb_choise2);
                // These messages use the two characters "/n" as line marks, unlike the backslash-n
                // escapes read elsewhere.
                rb_choise1.setText(accInfo.getMessage("MSG_SELECTION1").replaceAll("/n", "\n"));
                rb_choise1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rb_choise1.invalidate();
                rb_choise2.setText(accInfo.getMessage("MSG_SELECTION2").replaceAll("/n", "\n"));
                rb_choise2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rb_choise2.invalidate();

                Button send = (Button) view.findViewById(ViewIds.btn_send);
                final Dialog alertDialog = new Dialog(context);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String isChoise1Check = rb_choise1.isChecked() ? "1" : "0";

                        String pwd = TradeRequestBuilder.buildW8001Request(savedAccount, parts[1], parts[2],
                                isChoise1Check, savedSubAccount, loginInfo.SN, loginInfo.PhoneIMEI,
                                loginInfo.TimeMargin, accInfo.getBrokerCode(), email, savedLoginId);
                        loginHelper.updateUserData(ChangePasswordHelper.this, pwd);

                        alertDialog.dismiss();
                    }
                });

                alertDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                alertDialog.show();
            }
            //密碼變更成功對話框
            else if (msg.what == 100107) {
                // The text is element 3 of the reply array or the AccountsObject message.
                String message = (String)msg.obj;
                showSuccessDialog(message);
            }
        }
    }

    protected void showMessage(int what, String message, DialogInterface.OnClickListener listener) {
        // Plain notification with a single OK button; the listener passed in decides what follows.
        new AlertDialog.Builder(context)
                .setTitle(accInfo.getMessage("MSG_NOTIFICATION"))
                .setMessage(message)
                .setPositiveButton("確　定",
                        listener
                )

                .show();
    }

    @Override
    public void onLoginResult(String code, String message) {
        // Every call, whatever code and message it receives, shows the server-timeout text through
        // case 100105, which for first login reopens the form.
        ACCInfo accInfo = ACCInfo.getInstance();
        String msg = accInfo.getMessage("CHANGEPW_ERR_SERVER_TIMEOUT");
        handler.sendMessage(handler.obtainMessage(100105, msg));
    }

    protected boolean shouldRelogin() {
        // Lets both success dialogs log in again; a subclass returning false keeps the user where
        // they are.
        return true;
    }

    public String identity(String id) {
        // Hook used when refilling password fields; it returns the text unchanged here.
        return id;
    }

    protected void clearFirstKey() {
        //刪除第一次登入的key
        if (changeType == 100102) {
            // Only mode 100102 touches the file. It is deleted when it can be read, so a later
            // first login falls back to the key found from the user.
            byte[] firstPP = FileStorage.readFileOptional(context, brokerCode + "_first_key", true);
            if (firstPP != null)
                FileStorage.deleteFileOptionalEncrypt(context, brokerCode + "_first_key", true);
        }
    }
}
