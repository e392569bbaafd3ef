/*
 * Drives a two-mode login page: ID login (loginType2 0) and BID login (loginType2 1), which adds a
 * branch picked from a spinner and an account number. onCreate restores the remember flags,
 * onCreateView inflates the layout and creates userInfo, and onViewCreated runs updateLoginMode
 * before bindViews; updateLoginMode fills the fields from the state initLoginState loaded and
 * assigns loginButton, which bindViews needs. A login click checks the active mode's fields, signs
 * raw data with the CSC certificate, builds a W7003 telegram into loginRequest, fills userInfo and
 * notifies tpLogin. isFlagged hands loginRequest and userInfo to a LoginController, and replies
 * return through LoginResultCallback and the ITPNotification built there, which save or delete
 * remembered IDs and forward messages to loginHandler and loginHandler2.
 */
package com.daltafen;

import app.dialog.DialogHelper;
import app.mirirex.Flagged;
import app.prefs2.CipherUtils;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.util.DateCompareUtils;
import app.util.PrefStore;
import app.util.ViewUtils;
import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.ITPNotification;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLoginDialog;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.SignCAException;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.view.CustomLoginPageFragment;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSCTPLogin extends CustomLoginPageFragment implements Flagged, TPLibAdapter.LoginRefresher {

    /**
     * Opened in onViewCreated and read there only for the two OTP return tags; the login click and
     * initLoginState each open their own EncryptedPreferences instance instead.
     */
    private EncryptedPreferences prefs;
    /**
     * Created in onCreateView, so it exists before any click. The login click fills it with the
     * active mode's ID, branch, account and password, the OTP dialog serializes it into its config
     * bundle, and isFlagged passes it to the LoginController.
     */
    private UserInfo userInfo;
    /**
     * One password field per mode; the tab buttons and updateLoginMode keep exactly one of them
     * visible, and getPasswordEditText picks between them by loginType2.
     */
    private EditText idPasswordInput = null, bidPasswordInput = null;
    /**
     * Stays null until updateLoginMode assigns it, so bindViews must run after updateLoginMode;
     * startLogin clicks this button to reuse the whole click path.
     */
    private Button loginButton = null;
    /**
     * Root of the inflated login layout; every view lookup in this class goes through it, so it
     * must be set by onCreateView before updateLoginMode or bindViews run.
     */
    private ViewGroup rootView3;
    private ConstraintLayout loginLayout = null;
    /**
     * branchCode is the entry of R.array.branch_code at the spinner position. It falls back to
     * "99" when nothing was saved, and the login click refuses BID login while it is still "99".
     * savedBidId is the account part read from the remembered BID login file.
     */
    private String branchCode, savedBidId = "";
    /**
     * Account number typed in BID mode, set on the login click; together with branchCode it forms
     * the touch-login key bidId + "-" + branchCode.
     */
    private String bidId = "";
    /**
     * 0 selects ID login and 1 selects BID login; it is saved under "loginType" on each login
     * click and read back in initLoginState, and updateLoginMode treats any non-zero value as BID
     * mode.
     */
    private int loginType2;
    /**
     * keepIdChecked and keepBidChecked mirror the two remember checkboxes and decide whether
     * LoginResultCallback saves or deletes the remembered IDs. idPasswordValid and
     * bidPasswordValid are written by the blur checks of the ID, BID, account and password fields,
     * so each holds the result of whichever field in that mode was checked last, and the login
     * click proceeds only when the active mode's flag is true.
     */
    private Boolean keepIdChecked = true, keepBidChecked = true, idPasswordValid = true, bidPasswordValid = true;
    /**
     * savedBidAccount is the BID remembered in the "_lastlogin_ACC" file; LoginResultCallback
     * deletes that file only when this value was non-empty and the BID checkbox is cleared.
     */
    private String bidIdInput = "", bidAccountPlaceholder = "", savedBidAccount = "";
    /**
     * The chained initializers start all four as false; onViewCreated then overwrites the two OTP
     * return values from the "otpReturnUIDTag" and "otpReturnBIDTag" preferences.
     */
    private Boolean defaultFalse = false, unsetFlag = defaultFalse, otpReturnUid = unsetFlag, otpReturnBid = unsetFlag;
    /**
     * Snapshot of the three input fields taken on the login click. LoginResultCallback writes them
     * to the remember files after the reply, and isFlagged copies them into LoginOption, so edits
     * made after the click do not change what gets saved.
     */
    private String lastIdValue = "", lastBidValue = "", lastAccountValue = "";

    /**
     * Message codes for loginHandler2: certFailWhat opens the certificate failure dialog and
     * hideProgressWhat hides the progress bar.
     */
    private int certFailWhat = 1, hideProgressWhat = 2;

    /**
     * Static, so it is shared by every instance of this page; the OTP dialog's confirm button
     * clears it before moving to the OTP page.
     */
    public static boolean otpAuthRequested = false;
    /**
     * Set on each login click to the mode used and passed to LoginOption.bidLogin in isFlagged.
     */
    private boolean isBidLogin;

    /**
     * Mirrors the keep-account checkbox as it was on the last login click. It is saved as
     * "saveBidLastLogin", controls the "_BIDlastlogin" remember file, and in BID mode becomes
     * LoginOption.keepId.
     */
    private boolean keepBidLogin;

    /**
     * 分公司下拉選單
     */
    private AdapterView.OnItemSelectedListener branchSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Relies on R.array.branch_name (the spinner's labels) and R.array.branch_code having the
        // same order and length, since the selected position indexes straight into the code array.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String[] codes = getResources().getStringArray(R.array.branch_code);
            branchCode = codes[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Keeps a per-ID device key made of the IMEI, the phone model and the ID. On first use it is
     * only stored. If a stored key differs, for example after the same ID logs in on another phone
     * model, the CSC certificate for this product id and ID is deleted and the new key is stored,
     * so a certificate does not carry over between devices.
     */
    private void checkImeiKey(EncryptedPreferences encPrefs, String loginId2) {
        String savedImeiKey = encPrefs.getString("imeiKey_" + loginId2, "");
        String currentImeiKey = DeviceConfig.imei + "_" + DeviceConfig.phoneModel + "_" + loginId2;

        if (!TextUtils.isEmpty(savedImeiKey)) {
            if (!savedImeiKey.equals(currentImeiKey)) {
                String loginAccount = accInfo.getProductId();
                CertificateUtils.deleteCert(activity, loginAccount, loginId2);
                encPrefs.putString("imeiKey_" + loginId2, currentImeiKey);
            }
        } else {
            encPrefs.putString("imeiKey_" + loginId2, currentImeiKey);
        }
    }

    /**
     * 錯誤訊息提示框
     *
     * @param title   標題
     * @param message 訊息
     */
    private AlertDialog buildAlertDialog(String title, String message) {
        // Backs both certificate dialogs. Confirm opens the OTP authentication page; cancel and
        // the back key only stop the running function. Every exit clears loginRunning, because
        // without that the login button would ignore all later clicks.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("確認",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Routed through function.loadState to the EventManager "OtpAuth" event;
                        // the config carries the user filled by the login click and the current
                        // login mode, with the CAProcess value set to CSCOTPAuth.OTP_AUTH.
                        Bundle bundlePageOTPAuth = new Bundle();
                        bundlePageOTPAuth.putString("FunctionType", "EventManager");
                        bundlePageOTPAuth.putString("FunctionEvent", "OtpAuth");

                        Bundle confBundle = new Bundle();
                        confBundle.putSerializable("userInfo", userInfo);
                        confBundle.putSerializable("loginType", loginType2);
                        confBundle.putSerializable("CAProcess", CSCOTPAuth.OTP_AUTH);
                        confBundle.putSerializable("mainAccountLogin", true);
                        confBundle.putSerializable("subAccountNOCA", false);
                        bundlePageOTPAuth.putBundle("Config", confBundle);
                        // The static flag, the running function and loginRunning are all reset
                        // before the new state loads, so the login page is not left blocked if the
                        // user comes back to it.
                        otpAuthRequested = false;
                        function.onStop2();
                        loginRunning = false;
                        function.loadState(bundlePageOTPAuth);
                    }
                });
        // Covers dismissal by the back key or a touch outside the dialog, which fire neither
        // button; without it loginRunning would stay true.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                function.onStop2();
                loginRunning = false;
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        function.onStop2();
                        loginRunning = false;
                    }
                });
        return builder.create();
    }

    /**
     * Bound to the main looper, so the notification callback in isFlagged can hand dialog and view
     * work to it from whatever thread it runs on. Returning false lets the Handler's own
     * handleMessage run afterwards, which for a plain Handler does nothing.
     */
    private Handler loginHandler2 = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        private int lastWhat = 99;

        @Override
        public boolean handleMessage(Message msg) {
            // Assigns and compares in one step: lastWhat keeps the most recent code, and only the
            // two known codes cause any action.
            if ((lastWhat = msg.what) == certFailWhat) {
                buildAlertDialog("【驗章失敗】", "登入時須備有電子憑證！若憑證異常請按『確認』申請或按『取消』離開。").show();
            } else if (lastWhat == hideProgressWhat) {
                setProgressVisible(View.GONE);
            }
            return false;
        }
    });

    /**
     * Converts density-independent pixels with the current display metrics and truncates. At a
     * density of 2.0, 10 dp becomes 20 px and 15 dp becomes 30 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds a fourteen-digit yyyyMMddHHmmss string from the GMT+8 calendar that DateCompareUtils
     * returns for timeStamp. Calendar months run from 0, hence the + 1. Each field below 10 gets a
     * leading zero, so month 3 becomes "03" and minute 7 becomes "07"; the year is appended
     * without padding.
     */
    public static String formatDateTime(long timeStamp) {
        StringBuffer sbTime = new StringBuffer();
        String formatCai = "";

        Calendar calendar = DateCompareUtils.getGmt8Calendar(timeStamp);
        sbTime.delete(0, sbTime.length());
        sbTime.append(calendar.get(Calendar.YEAR));

        if (calendar.get(Calendar.MONTH) + 1 < 10)
            sbTime.append("0");
        sbTime.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
            sbTime.append("0");
        sbTime.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));

        if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
            sbTime.append("0");
        sbTime.append(calendar.get(Calendar.HOUR_OF_DAY));

        if (calendar.get(Calendar.MINUTE) < 10)
            sbTime.append("0");
        sbTime.append(calendar.get(Calendar.MINUTE));

        if (calendar.get(Calendar.SECOND) < 10)
            sbTime.append("0");
        sbTime.append(calendar.get(Calendar.SECOND));

        formatCai = sbTime.toString();
        return formatCai;
    }

    /**
     * Attaches every listener on the page, including the login click. It uses loginButton and
     * loginLayout, so onCreateView and updateLoginMode must have run first, as onViewCreated
     * arranges.
     */
    private void bindViews() {
        Button btn_IDinput = rootView3.findViewById(R.id.ID_input);
        Button btn_accountInput = rootView3.findViewById(R.id.account_input);
        EditText editText_ID = rootView3.findViewById(R.id.login_ID);
        EditText editText_BID = rootView3.findViewById(R.id.login_BID);
        EditText editText_account = rootView3.findViewById(R.id.login_account);
        idPasswordInput = rootView3.findViewById(R.id.login_password_ID);
        bidPasswordInput = rootView3.findViewById(R.id.login_password_BID);
        RelativeLayout passwordContent_ID = rootView3.findViewById(R.id.relativeLayout_password_center_ID);
        RelativeLayout passwordContent_BID = rootView3.findViewById(R.id.relativeLayout_password_center_BID);
        ImageView showPw_ID = rootView3.findViewById(R.id.password_visible_ID);
        showPw_ID.setTag(R.drawable.visible_normal);
        ImageView showPw_BID = rootView3.findViewById(R.id.password_visible_BID);
        showPw_BID.setTag(R.drawable.visible_normal);
        TextView openAccountText = rootView3.findViewById(R.id.textView_open_account_text);
        TextView openAccount = rootView3.findViewById(R.id.textView_open_account);
        TextView forgetPw_ID = rootView3.findViewById(R.id.textview_password_center_ID);
        TextView forgetPw_BID = rootView3.findViewById(R.id.textview_password_center_BID);
        CheckBox checkBox_ID = rootView3.findViewById(R.id.keepid_checkbox_ID);
        CheckBox checkBox_BID = rootView3.findViewById(R.id.keepid_checkbox_BID);
        CheckBox checkBox_keepAccount = rootView3.findViewById(R.id.keepAccount_checkbox);
        TextView idErrorMessage = rootView3.findViewById(R.id.login_ID_error_message);
        TextView bidErrorMessage = rootView3.findViewById(R.id.login_BID_error_message);
        TextView passwordHint_ID = rootView3.findViewById(R.id.login_password_hint_ID),
                passwordError_ID = rootView3.findViewById(R.id.login_password_error_message_ID),
                passwordHint_BID = rootView3.findViewById(R.id.login_password_hint_BID),
                passwordError_BID = rootView3.findViewById(R.id.login_password_error_message_BID);
        // 以單元素陣列保存，供匿名類別內修改
        Boolean[] isPw_IDError = {false}, isPw__BIDError = {false};

        editText_ID.setInputType(129);
        editText_BID.setInputType(129);
        if (Build.VERSION.SDK_INT >= 26) {
            editText_ID.setImportantForAutofill(8);
            editText_BID.setImportantForAutofill(8);
        }
        // A TransformationMethod changes only how the text is drawn; getText still returns the
        // typed characters, so the validation and telegram code below see the unmasked values.
        editText_ID.setTransformationMethod(new IdMaskTransformation());
        editText_BID.setTransformationMethod(new IdMaskTransformation());
        editText_account.setTransformationMethod(new AccountMaskTransformation());
        // Switches to ID mode. Descendant focus is blocked while fields are hidden and shown and
        // released at the end, so focus does not land on a field in the middle of the swap.
        btn_IDinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ConstraintLayout accountInput = (ConstraintLayout) rootView3.findViewById(R.id.account_input_constraintlayout);
                LinearLayout keepAccount = (LinearLayout) rootView3.findViewById(R.id.login_keep_account_linearLayout);
                accountInput.setVisibility(View.GONE);
                keepAccount.setVisibility(View.GONE);

                btn_IDinput.setTextColor(Color.parseColor("#363533"));
                btn_IDinput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginbutton));

                btn_accountInput.setTextColor(Color.parseColor("#99363533"));
                btn_accountInput.setBackgroundColor(Color.parseColor("#00000000"));

                loginType2 = 0;
                editText_ID.setVisibility(View.VISIBLE);
                editText_BID.setVisibility(View.GONE);
                checkBox_ID.setVisibility(View.VISIBLE);
                checkBox_BID.setVisibility(View.GONE);
                editText_BID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                bidErrorMessage.setVisibility(View.INVISIBLE);
                idPasswordInput.setVisibility(View.VISIBLE);
                bidPasswordInput.setVisibility(View.GONE);
                // Records whether the BID password error was showing before it is hidden, so
                // switching back to BID mode restores it; the ID error is restored from what the
                // other tab recorded.
                if (passwordError_BID.getVisibility() == View.VISIBLE) {
                    isPw__BIDError[0] = true;
                } else {
                    isPw__BIDError[0] = false;
                }
                passwordError_BID.setVisibility(View.GONE);
                if (isPw_IDError[0]) {
                    passwordError_ID.setVisibility(View.VISIBLE);
                }else{
                    passwordError_ID.setVisibility(View.GONE);
                }
                passwordContent_ID.setVisibility(View.VISIBLE);
                passwordContent_BID.setVisibility(View.GONE);

                // Re-anchors the login button under the visible password field. The four-argument
                // connect takes the target side last, and 4 is ConstraintSet.BOTTOM, so the
                // button's top sits on the field's bottom.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(loginLayout);
                constraintSet.connect(R.id.btn_login, ConstraintSet.TOP, R.id.login_password_ID, 4);
                constraintSet.applyTo(loginLayout);
                loginLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });
        // Switches to BID mode and mirrors the ID tab handler. loginSection is looked up by the
        // same id that onCreateView used for loginLayout, so both handlers act on the same layout.
        btn_accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstraintLayout loginSection = (ConstraintLayout) rootView3.findViewById(R.id.loginPage_constaintLayout);
                loginSection.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ConstraintLayout accountInput = (ConstraintLayout) rootView3.findViewById(R.id.account_input_constraintlayout);
                LinearLayout keepAccount = (LinearLayout) rootView3.findViewById(R.id.login_keep_account_linearLayout);
                keepAccount.setVisibility(View.VISIBLE);
                accountInput.setVisibility(View.VISIBLE);

                btn_IDinput.setTextColor(Color.parseColor("#99363533"));
                btn_IDinput.setBackgroundColor(Color.parseColor("#00000000"));

                btn_accountInput.setTextColor(Color.parseColor("#363533"));
                btn_accountInput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginbutton));
                loginType2 = 1;
                editText_ID.setVisibility(View.GONE);
                editText_BID.setVisibility(View.VISIBLE);
                checkBox_ID.setVisibility(View.GONE);
                checkBox_BID.setVisibility(View.VISIBLE);
                editText_ID.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginedittext_normal));
                idErrorMessage.setVisibility(View.INVISIBLE);
                idPasswordInput.setVisibility(View.GONE);
                bidPasswordInput.setVisibility(View.VISIBLE);
                if (passwordError_ID.getVisibility() == View.VISIBLE) {
                    isPw_IDError[0] = true;
                } else {
                    isPw_IDError[0] = false;
                }
                passwordError_ID.setVisibility(View.GONE);
                if (isPw__BIDError[0]) {
                    passwordError_BID.setVisibility(View.VISIBLE);
                }else{
                    passwordError_BID.setVisibility(View.GONE);
                }
                passwordContent_ID.setVisibility(View.GONE);
                passwordContent_BID.setVisibility(View.VISIBLE);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(loginSection);
                constraintSet.connect(R.id.btn_login, ConstraintSet.TOP, R.id.login_password_BID, 4);
                constraintSet.applyTo(loginSection);
                loginSection.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        });

        openAccountText.setText(ACCInfo.getMessageOrDefault("CSCtextViewOpenAccountText","還沒有帳號嗎？ 請點 "));
        openAccount.setText(Html.fromHtml(getString(R.string.open_account)));
        openAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the named package is installed, its launch intent opens it; otherwise a VIEW
                // intent opens the account-opening page, whose address comes from the
                // "CSCOpenAccountURL" message with a built-in default.
                Intent launchOpenAppPackage = activity.getPackageManager().getLaunchIntentForPackage("tw.com.concords.EOpenAPP");

                if (launchOpenAppPackage == null) {
                    System.gc();
                    Intent launchOpenAppWebCompt = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(ACCInfo.getMessageOrDefault("CSCOpenAccountURL", "https://account.broker.example/WebAccount/index.html?openExternalBrowser=1")));
                    activity.startActivity(launchOpenAppWebCompt);
                } else {
                    activity.startActivity(launchOpenAppPackage);
                }
            }
        });

        // The label text comes from the message table and is underlined through Html.fromHtml;
        // both forgot-password links load the same EventManager "pwdArea" state with code "pwd".
        String forgetPw = ACCInfo.getMessageOrDefault("CSCPasswordCenterText","忘記密碼？");
        forgetPw_ID.setText(Html.fromHtml("<u>" + forgetPw + "</u>"));
        forgetPw_ID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundlePagePasswordCenter = new Bundle();
                bundlePagePasswordCenter.putString("FunctionType", "EventManager");
                bundlePagePasswordCenter.putString("FunctionEvent", "pwdArea");

                Bundle confBundlePagePasswordCenter = new Bundle();
                confBundlePagePasswordCenter.putString("code", "pwd");
                confBundlePagePasswordCenter.putString("name", "密碼專區");
                bundlePagePasswordCenter.putBundle("Config", confBundlePagePasswordCenter);
                ((IFunction) activity).loadState(bundlePagePasswordCenter);
            }
        });
        forgetPw_BID.setText(Html.fromHtml("<u>" + forgetPw + "</u>"));
        forgetPw_BID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundlePagePasswordCenter = new Bundle();
                bundlePagePasswordCenter.putString("FunctionType", "EventManager");
                bundlePagePasswordCenter.putString("FunctionEvent", "pwdArea");

                Bundle confBundlePagePasswordCenter = new Bundle();
                confBundlePagePasswordCenter.putString("code", "pwd");
                confBundlePagePasswordCenter.putString("name", "密碼專區");
                bundlePagePasswordCenter.putBundle("Config", confBundlePagePasswordCenter);
                ((IFunction) activity).loadState(bundlePagePasswordCenter);
            }
        });
        // The tag holds the drawable id currently shown, which is how the click knows the state:
        // visible_press means the password is shown in plain text, and each click swaps the input
        // type and icon together. bindViews sets the initial tag to visible_normal, so the first
        // click reveals the password.
        showPw_ID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showPw_ID.getTag().equals(R.drawable.visible_press)) {
                    idPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPw_ID.setImageResource(R.drawable.visible_normal);
                    showPw_ID.setTag(R.drawable.visible_normal);
                } else if (showPw_ID.getTag().equals(R.drawable.visible_normal)) {
                    idPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPw_ID.setImageResource(R.drawable.visible_press);
                    showPw_ID.setTag(R.drawable.visible_press);
                }
            }
        });
        showPw_BID.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showPw_BID.getTag().equals(R.drawable.visible_press)) {
                    bidPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPw_BID.setImageResource(R.drawable.visible_normal);
                    showPw_BID.setTag(R.drawable.visible_normal);
                } else if (showPw_BID.getTag().equals(R.drawable.visible_normal)) {
                    bidPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPw_BID.setImageResource(R.drawable.visible_press);
                    showPw_BID.setTag(R.drawable.visible_press);
                }
            }
        });
        // On focus it shows the hint label and adds 15 dp of top padding to make room for it; on
        // blur it removes the padding and validates the password, which sets idPasswordValid for
        // the login click.
        idPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    idPasswordInput.setHint("請輸入6~12位英數混合密碼");
                    idPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext));
                    idPasswordInput.setPadding(dpToPx(10), dpToPx(15), 0, 0);
                    passwordHint_ID.setVisibility(View.VISIBLE);
                    passwordError_ID.setVisibility(View.INVISIBLE);
                } else {
                    idPasswordInput.setHint("密碼");
                    idPasswordInput.setPadding(dpToPx(10), 0, 0, 0);
                    // Uses the same rule as the login click: 6 to 12 characters with at least one
                    // letter and one digit, no whitespace, and none of the symbols listed in
                    // validateInput.
                    if (validateInput("password", idPasswordInput.getText().toString())) {
                        idPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                        passwordError_ID.setVisibility(View.INVISIBLE);
                        idPasswordValid = true;
                    } else {
                        idPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                        passwordError_ID.setText(ACCInfo.getMessageOrDefault("Login_password_Error", "密碼長度需介於6至12位英數字"));
                        passwordError_ID.setVisibility(View.VISIBLE);
                        idPasswordValid = false;
                    }
                    passwordHint_ID.setVisibility(View.INVISIBLE);
                }
            }
        });
        ViewUtils.applyStyle(activity, idPasswordInput);

        // Same behaviour as the ID password listener, but it updates the BID error views and
        // bidPasswordValid.
        bidPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bidPasswordInput.setHint("請輸入6~12位英數混合密碼");
                    bidPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext));
                    bidPasswordInput.setPadding(dpToPx(10), dpToPx(15), 0, 0);
                    passwordHint_BID.setVisibility(View.VISIBLE);
                    passwordError_BID.setVisibility(View.INVISIBLE);
                } else {
                    bidPasswordInput.setHint("密碼");
                    bidPasswordInput.setPadding(dpToPx(10), 0, 0, 0);
                    if (validateInput("password", bidPasswordInput.getText().toString())) {
                        bidPasswordInput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginedittext_normal));
                        passwordError_BID.setVisibility(View.INVISIBLE);
                        bidPasswordValid = true;
                    } else {
                        bidPasswordInput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginedittext_error));
                        passwordError_BID.setText(ACCInfo.getMessageOrDefault("Login_password_Error", "密碼長度需介於6至12位英數字"));
                        passwordError_BID.setVisibility(View.VISIBLE);
                        bidPasswordValid = false;
                    }
                    passwordHint_BID.setVisibility(View.INVISIBLE);
                }
            }
        });
        ViewUtils.applyStyle(activity, bidPasswordInput);

        // Runs the whole login submission: it checks the active mode's fields, builds the signed
        // telegram, stores preferences and user info, then either notifies tpLogin or shows a
        // dialog. startLogin reaches it through callOnClick, so a fingerprint login goes through
        // the same checks.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second submission while one is in flight. loginRunning is set further
                // down and cleared by the reply callbacks, by the invalid-ID branch and by the
                // certificate dialog buttons.
                if (loginRunning) {
                    return;
                }

                try {
                    // Re-runs the password check for the active mode even without a blur, so a
                    // password typed just before tapping the button is still judged and its error
                    // shown.
                    String pwlength = loginType2 == 0 ? idPasswordInput.getText().toString() : bidPasswordInput.getText().toString();
                    if (validateInput("password", pwlength)) {
                        if (loginType2==0){
                            idPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                            passwordError_ID.setVisibility(View.INVISIBLE);
                            idPasswordValid = true;
                        }else{
                            bidPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                            passwordError_BID.setVisibility(View.INVISIBLE);
                            bidPasswordValid = true;
                        }
                    } else {
                        if (loginType2 == 0) {
                            idPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                            passwordError_ID.setText(ACCInfo.getMessageOrDefault("Login_password_Error","密碼長度需介於6至12位英數字"));
                            passwordError_ID.setVisibility(View.VISIBLE);
                            idPasswordValid = false;
                        } else {
                            bidPasswordInput.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                            passwordError_BID.setText(ACCInfo.getMessageOrDefault("Login_password_Error","密碼長度需介於6至12位英數字"));
                            passwordError_BID.setVisibility(View.VISIBLE);
                            bidPasswordValid = false;
                        }
                    }

                    // IDs longer than 10 characters are rejected with a dialog before any other
                    // check runs.
                    if (loginType2 == 0 && editText_ID.getText().length() > 10
                            || loginType2 == 1 && editText_BID.getText().length() > 10) {
                        DialogHelper.createMessageDialog(getActivity(), "請輸入正確身分證字號").show();
                    } else if ((loginType2 != 0 || idPasswordValid) && (loginType2 != 1 || bidPasswordValid)) {
                        if (loginType2 == 0 && (idPasswordInput.getText().toString().length() < 6 || idPasswordInput.getText().toString().length() > 12)
                                || loginType2 == 1 && (bidPasswordInput.getText().toString().length() < 6 || bidPasswordInput.getText().toString().length() > 12)) {
                            DialogHelper.createMessageDialog(getActivity(), "請輸入6-12位密碼").show();
                        } else if (loginType2 == 1 && editText_account.getText().toString().length() < 1) {
                            DialogHelper.createMessageDialog(getActivity(), ACCInfo.getMessage("LOGIN_ERR_AC")).show();
                        } else if (loginType2 == 1 && branchCode.equals("99")) {
                            DialogHelper.createMessageDialog(getActivity(), ACCInfo.getMessage("LOGIN_ERR_BID")).show();
                        } else {
                            // The progress bar and loginRunning are set before the telegram is
                            // built. Any later path that does not reach tpLogin must reset them,
                            // which the invalid-ID branch does directly and the certificate
                            // dialogs do through their buttons.
                            function.start2();
                            setProgressVisible(View.VISIBLE);
                            loginRunning = true;
                            if (loginType2==0){
                                password = idPasswordInput.getText().toString().trim();
                            }else{
                                password = bidPasswordInput.getText().toString().trim();
                            }
                            String pwdType = "";
                            // The raw data carries this login's time (formatDateTime takes an offset from
                            // now); the server receives it as RAWDATA and as the signed text.
                            String pwKey = "Login_" + formatDateTime(0) + "_Vendor_Gphone";

                            // The product id (cai) and session id (sno) read here feed both the
                            // login strings lookup and the telegram's PID and VER fields.
                            accInfo = ACCInfo.getInstance();
                            String cai = ACCInfo.getInstance().getProductId();
                            String sno = CommonInfo.getSessionId();
                            ACCInfo loginInfo = ACCInfo.getInstance();
                            String tpLoginTelegram = null;

                            EncryptedPreferences encPrefs = new EncryptedPreferences(activity);
                            encPrefs.initDefault();

                            String caKey;
                            String certSerial;
                            String signature;
                            // ID mode writes the upper-cased ID back into the field, uses it as
                            // caKey and accountNo, and sets login mode 1; the certificate serial
                            // and signature are looked up under that same ID.
                            if (loginType2 == 0) {
                                isBidLogin = false;
                                editText_ID.setText(editText_ID.getText().toString().toUpperCase());
                                caKey = editText_ID.getText().toString();

                                accountNo = caKey;
                                loginInfo.setLoginMode(1);
                                // 準備登入參數
                                String[] tpLoginStr = TPLoginDialog.loadLoginStrings(getActivity(), cai, caKey);

                                certSerial = CertSignFacade.getCertSerial(activity, "CSC", caKey);
                                try {
                                    signature = CertSignFacade.signData(activity, "CSC", caKey, pwKey, false);
                                } catch (SignCAException e) {
                                    e.printStackTrace();
                                    signature = "";
                                }

                                // 準備登入電文
                                tpLoginTelegram = buildLoginTelegram(
                                        caKey, // ID
                                        "", // BID
                                        "", // 帳號
                                        password, // 密碼
                                        pwdType, // 密碼型態
                                        tpLoginStr[0], // CASNO
                                        tpLoginStr[1], // CACN
                                        tpLoginStr[2], // CADATE
                                        sno, // VER
                                        DeviceConfig.imei, // UCODE
                                        CommonInfo.lastUpdate, // TIME
                                        cai, // PID
                                        "", // KEY
                                        "", // MID
                                        "", // MKEY
                                        "", // SUBACTYPE
                                        certSerial, // CN
                                        pwKey, // RAWDATA
                                        signature); // SIGN

                            } else {
                                // BID mode sets login mode 14 and saves "saveBidLastLogin" and
                                // "branchCode" before any reply arrives. The login strings use the
                                // composite key bid_branch_account, for example "X1_05_77", while
                                // the certificate serial and signature use the BID alone.
                                isBidLogin = true;
                                editText_BID.setText(editText_BID.getText().toString().toUpperCase());
                                String bidValue = editText_BID.getText().toString();
                                String accountNum = editText_account.getText().toString();
                                bidIdInput = bidValue;
                                bidId = accountNum;
                                if (checkBox_keepAccount.isChecked()) {
                                    keepBidLogin = true;
                                } else {
                                    keepBidLogin = false;
                                }
                                loginInfo.setLoginMode(14);
                                loginInfo.setKeyInAc(branchCode);
                                loginInfo.setKeyInBid(accountNum);

                                encPrefs.remove("saveBidLastLogin");
                                encPrefs.putBoolean("saveBidLastLogin", keepBidLogin);
                                encPrefs.putString("branchCode", branchCode);

                                // 準備登入參數
                                caKey = bidValue + "_" + branchCode + "_" + accountNum;
                                String[] tpLoginStr = TPLoginDialog.loadLoginStrings(getActivity(), cai, caKey);

                                certSerial = CertSignFacade.getCertSerial(activity, "CSC", bidValue);

                                try {
                                    signature = CertSignFacade.signData(activity, "CSC", bidValue, pwKey, false);
                                } catch (SignCAException e) {
                                    e.printStackTrace();
                                    signature = "";
                                }
                                // 準備登入電文
                                tpLoginTelegram = buildLoginTelegram(
                                        bidValue,
                                        branchCode,
                                        accountNum,
                                        password,
                                        pwdType,
                                        tpLoginStr[0],
                                        tpLoginStr[1],
                                        tpLoginStr[2],
                                        sno,
                                        DeviceConfig.imei,
                                        CommonInfo.lastUpdate,
                                        cai,
                                        "",
                                        "",
                                        "",
                                        "",
                                        certSerial,
                                        pwKey,
                                        signature
                                );
                            }

                            // Kept in the inherited loginRequest field; isFlagged passes it to the
                            // LoginController through setSignedData.
                            loginRequest = tpLoginTelegram;

                            // The old keep flags are removed and then written again from the
                            // checkboxes as they are at this click.
                            encPrefs.remove("keepUserAccount");
                            encPrefs.remove("keepUserAccount_BID");

                            if (checkBox_ID.isChecked()) {
                                keepIdChecked = true;
                            } else {
                                keepIdChecked = false;
                            }
                            if (checkBox_BID.isChecked()) {
                                keepBidChecked = true;
                            } else {
                                keepBidChecked = false;
                            }
                            // All three fields are captured whatever the mode, so the remember
                            // files in LoginResultCallback reflect what was on screen when the
                            // request went out.
                            lastIdValue = editText_ID.getText().toString();
                            lastBidValue = editText_BID.getText().toString();
                            lastAccountValue = editText_account.getText().toString();

                            encPrefs.putBoolean("keepUserAccount", keepIdChecked);
                            encPrefs.putBoolean("keepUserAccount_BID", keepBidChecked);
                            encPrefs.putString("CA_KEY", caKey);
                            encPrefs.putInt("loginType", loginType2);
                            encPrefs.putString("CSCFinanceListColumn", "");
                            // userInfo carries the active mode's ID (and, in BID mode, the branch
                            // and account) plus the password; it goes to the LoginController in
                            // isFlagged and to the OTP page if a certificate dialog is confirmed.
                            userInfo.setIp("");
                            if (loginType2 == 1) {
                                userInfo.setId(editText_BID.getText().toString());
                                userInfo.setLoginBid(branchCode);
                                userInfo.setLoginAc(editText_account.getText().toString());
                            } else {
                                userInfo.setId(editText_ID.getText().toString());
                                userInfo.setLoginBid("");
                                userInfo.setLoginAc("");
                            }
                            userInfo.setMp(password);
                            String loginId2 = loginType2 == 0 ? editText_ID.getText().toString() : editText_BID.getText().toString();
                            // Runs before the certificate checks below, so a certificate removed
                            // here because the device key changed is not counted as installed.
                            checkImeiKey(encPrefs, loginId2);
                            // A 10-character ID starting with "Y9" skips the certificate checks
                            // and is sent straight to tpLogin, with retries turned off in
                            // Properties.
                            if (loginId2.startsWith("Y9") && loginId2.length() == 10) {
                                Properties.getInstance().retryable = false;
                                Message message = Message.obtain();
                                message.what = 0;
                                tpLogin.onNotification(message);
                            } else {
                                boolean isCAInstalled = CertificateUtils.isCertAvailable(activity, "CSC", loginId2);
                                // An ID that is empty or contains "*" is rejected: the field is
                                // cleared, the flow is stopped and loginRunning is reset before
                                // the message dialog appears.
                                if (loginId2.contains("*") || TextUtils.isEmpty(loginId2)) {
                                    loginRunning = false;
                                    function.onStop2();
                                    if (loginType2 == 0) {
                                        editText_ID.setText("");
                                    } else {
                                        editText_BID.setText("");
                                    }
                                    setProgressVisible(View.GONE);
                                    DialogHelper.createMessageDialog(getActivity(), "輸入身分證字號有誤 請重新輸入").show();
                                } else {
                                    // 不允許無憑證登入
                                    if (!isCAInstalled
                                            || CertificateUtils.isCertExpiringSoon(activity, "CSC", loginId2)) {
                                        setProgressVisible(View.GONE);
                                        buildAlertDialog("【無憑證】", "登入時須備有電子憑證！若無憑證請按『確認』申請或按『取消』離開。").show();
                                    } else if (TextUtils.isEmpty(certSerial) || TextUtils.isEmpty(signature)) {
                                        setProgressVisible(View.GONE);
                                        buildAlertDialog("【無憑證】", "登入時須備有電子憑證！若無憑證請按『確認』申請或按『取消』離開。").show();
                                    } else {
                                        // The OTP return markers are cleared before the request is
                                        // handed to tpLogin with message code 0.
                                        encPrefs.remove("otpReturnUID");
                                        encPrefs.remove("otpReturnBID");

                                        Message message = Message.obtain();
                                        message.what = 0;
                                        tpLogin.onNotification(message);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    function.onStop2();
                    showExceptionDialog(e.getStackTrace(), "CSCTPLogin::btnLogin.onClick()");
                }
            }
        });
        ViewUtils.applyStyle(activity, loginButton);
        // Keeps the remember flags in step with the checkboxes as they change; the login click
        // reads the checkboxes again anyway.
        checkBox_ID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                keepIdChecked = checkBox_ID.isChecked();
            }
        });
        checkBox_BID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean b) {
                keepBidChecked = checkBox_BID.isChecked();
            }
        });
        // On blur an account passes only if it is non-empty, has no "*" and is 1 to 7 letters or
        // digits, so "12345678" fails on length. The result goes to bidPasswordValid, the same
        // flag the BID and BID password checks write.
        editText_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView accountError = rootView3.findViewById(R.id.login_account_error_message);
                if (hasFocus) {
                    editText_account.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext));
                    accountError.setVisibility(View.INVISIBLE);
                } else {
                    String accountString = editText_account.getText().toString();
                    if (accountString.length() > 0) {
                        if (!accountString.contains("*") && validateInput("account", accountString)) {
                            editText_account.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                            accountError.setVisibility(View.INVISIBLE);
                            bidPasswordValid = true;
                        } else {
                            editText_account.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                            accountError.setVisibility(View.VISIBLE);
                            accountError.setText(ACCInfo.getMessageOrDefault("Login_account_Error","帳號格式錯誤"));
                            bidPasswordValid = false;
                        }
                    } else {
                        editText_account.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                        accountError.setVisibility(View.VISIBLE);
                        accountError.setText(ACCInfo.getMessageOrDefault("Login_account_Error", "帳號格式錯誤"));
                        bidPasswordValid = false;
                    }
                }
            }
        });
        // Upper-cases the ID on every focus change, then on blur accepts an empty value or letters
        // and digits only. An empty ID passes here and is rejected by the login click instead.
        editText_ID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView idHint = rootView3.findViewById(R.id.login_ID_hint);
                TextView idError = rootView3.findViewById(R.id.login_ID_error_message);
                editText_ID.setText(editText_ID.getText().toString().toUpperCase());
                if (hasFocus) {
                    editText_ID.setHint("請輸入身分證字號");
                    editText_ID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext));
                    editText_ID.setPadding(dpToPx(10), dpToPx(15), 0, 0);
                    idHint.setVisibility(View.VISIBLE);
                    idError.setVisibility(View.INVISIBLE);
                } else {
                    editText_ID.setHint("身分證字號");
                    editText_ID.setPadding(dpToPx(10), 0, 0, 0);
                    String idString = editText_ID.getText().toString();
                    if (!idString.contains("*") && validateInput("ID", idString)) {
                        editText_ID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                        idError.setVisibility(View.INVISIBLE);
                        idPasswordValid = true;
                    } else {
                        editText_ID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                        idError.setText(ACCInfo.getMessageOrDefault("Login_ID_Error", "身分證字號格式錯誤"));
                        idError.setVisibility(View.VISIBLE);
                        idPasswordValid = false;
                    }
                    idHint.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same as the ID field but for BID mode; it shares the R.id.login_ID_hint view with the ID
        // field and writes bidPasswordValid.
        editText_BID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView idHint = rootView3.findViewById(R.id.login_ID_hint);
                TextView bidError = rootView3.findViewById(R.id.login_BID_error_message);
                editText_BID.setText(editText_BID.getText().toString().toUpperCase());
                if (hasFocus) {
                    editText_BID.setHint("請輸入身分證字號");
                    editText_BID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext));
                    editText_BID.setPadding(dpToPx(10), dpToPx(15), 0, 0);
                    idHint.setVisibility(View.VISIBLE);
                    bidError.setVisibility(View.INVISIBLE);
                } else {
                    editText_BID.setHint("身分證字號");
                    editText_BID.setPadding(dpToPx(10), 0, 0, 0);
                    String idString = editText_BID.getText().toString();
                    if (!idString.contains("*") && validateInput("BID", idString)) {
                        editText_BID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_normal));
                        bidError.setVisibility(View.INVISIBLE);
                        bidPasswordValid = true;
                    } else {
                        editText_BID.setBackground(ContextCompat.getDrawable(activity,R.drawable.loginedittext_error));
                        bidError.setText(ACCInfo.getMessageOrDefault("Login_ID_Error", "身分證字號格式錯誤"));
                        bidError.setVisibility(View.VISIBLE);
                        bidPasswordValid = false;
                    }
                    idHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Receives login results bound by refresh. Code 9001 is repacked into a Message for
     * loginHandler, whose arg1 tells the receiver which payload obj holds. Any other code first
     * saves or deletes the remember files and then sends code 61594.
     */
    class LoginResultCallback implements BundleListener {
        @Override
        public void onUpdate(int what, Bundle data) {
            if (9001 == what) {
                // The payload is picked in order: the string array (arg1 0), else the bundle (arg1
                // 1), else the "Message" string (arg1 2). A response with both an array and a
                // bundle therefore delivers only the array.
                Message msg = Message.obtain();
                msg.what = data.getInt("What");
                String[] strSet = data.getStringArray("Array");
                msg.obj = strSet;
                msg.arg1 = 0;
                if (strSet == null) {
                    msg.obj = data.getBundle("Bundle");
                    msg.arg1 = 1;
                }

                if (msg.obj == null) {
                    msg.obj = data.getString("Message");
                    msg.arg1 = 2;
                }
                loginHandler.sendMessage(msg);
            } else {
                // Each remember file is written only when its checkbox was ticked and the snapshot
                // is non-empty. It is deleted only when the checkbox was cleared and a value had
                // been loaded at start, so an unticked box with nothing saved leaves the storage
                // untouched.
                ACCInfo accInfo = ACCInfo.getInstance();
                String loginAccount = accInfo.getProductId();
                if (keepIdChecked && !TextUtils.isEmpty(lastIdValue)) {
                    FileStorage.saveFileWithConfig(activity, loginAccount + "_lastlogin", FileStorage.getUtf8Bytes(lastIdValue));
                } else {
                    if (!keepIdChecked && !TextUtils.isEmpty(historyUid)) {
                        FileStorage.deleteFileOptionalEncrypt(activity, loginAccount + "_lastlogin", true);
                    }
                }
                if (keepBidChecked && !TextUtils.isEmpty(lastBidValue)) {
                    FileStorage.saveFileWithConfig(activity, loginAccount + "_lastlogin_ACC", FileStorage.getUtf8Bytes(lastBidValue));
                } else {
                    if (!keepBidChecked && !TextUtils.isEmpty(savedBidAccount)) {
                        FileStorage.deleteFileOptionalEncrypt(activity, loginAccount + "_lastlogin_ACC", true);
                    }
                }
                if (keepBidLogin && !TextUtils.isEmpty(lastAccountValue)) {
                    // Stored as account + "#" + BID, for example "77#X1"; initLoginState splits on
                    // "#" and keeps "77" as savedBidId.
                    FileStorage.saveFileWithConfig(activity, loginAccount + "_BIDlastlogin", FileStorage.getUtf8Bytes(lastAccountValue + "#" + lastBidValue));
                } else if (!keepBidLogin && !TextUtils.isEmpty(savedBidId)) {
                    FileStorage.deleteFileOptionalEncrypt(activity, loginAccount + "_BIDlastlogin", true);
                }
                loginHandler.sendEmptyMessage(61594);
            }
        }

        @Override
        public void onResult(int resultCode, Bundle bundle) {
            // Any result delivered through onResult closes the app.
            exitApp();
        }
    }

    /**
     * Puts the state loaded by initLoginState onto the views. It also assigns loginButton, which
     * bindViews depends on, so onViewCreated calls it first.
     */
    private void updateLoginMode() {
        Button btn_IDinput = rootView3.findViewById(R.id.ID_input);
        Button btn_accountInput = rootView3.findViewById(R.id.account_input);
        ConstraintLayout accountInput = (ConstraintLayout) rootView3.findViewById(R.id.account_input_constraintlayout);
        LinearLayout keepAccount = (LinearLayout) rootView3.findViewById(R.id.login_keep_account_linearLayout);
        EditText editText_ID = rootView3.findViewById(R.id.login_ID);
        EditText editText_BID = rootView3.findViewById(R.id.login_BID);
        CheckBox checkBox_ID = rootView3.findViewById(R.id.keepid_checkbox_ID);
        CheckBox checkBox_BID = rootView3.findViewById(R.id.keepid_checkbox_BID);
        EditText editText_account = rootView3.findViewById(R.id.login_account);
        CheckBox checkBox_keepAccount = rootView3.findViewById(R.id.keepAccount_checkbox);
        Spinner spinner_branch = rootView3.findViewById(R.id.spinner_branch);
        EditText idPassword = rootView3.findViewById(R.id.login_password_ID);
        EditText bidPassword = rootView3.findViewById(R.id.login_password_BID);
        RelativeLayout passwordCenter_ID = rootView3.findViewById(R.id.relativeLayout_password_center_ID);
        RelativeLayout passwordCenter_BID = rootView3.findViewById(R.id.relativeLayout_password_center_BID);
        loginButton = rootView3.findViewById(R.id.btn_login);
        TextView servicephone1 = rootView3.findViewById(R.id.toLogin_content_service_phone1);
        TextView servicephone2 = rootView3.findViewById(R.id.toLogin_content_service_phone2);

        // The spinner shows R.array.branch_name, while branchSelectedListener maps the chosen
        // position into R.array.branch_code.
        ArrayAdapter<CharSequence> adapter_branch = new ArrayAdapter<CharSequence>(activity, R.layout.login_spinner_text, getResources().getStringArray(R.array.branch_name));
        adapter_branch.setDropDownViewResource(R.layout.login_spinner_dropdowntext);
        spinner_branch.setAdapter(adapter_branch);
        spinner_branch.setOnItemSelectedListener(branchSelectedListener);
        spinner_branch.setSelection(0);
        accountInput.setVisibility(View.GONE);
        keepAccount.setVisibility(View.GONE);

        servicephone1.setText(ACCInfo.getMessageOrDefault("CSCServicephone1","證券客服: (02)5550-0101"));
        servicephone2.setText(ACCInfo.getMessageOrDefault("CSCServicephone2","期貨客服: (02)5550-0102"));
        // Remembered values prefill the fields only when their keep flag is true; otherwise the
        // fields are emptied and the boxes unchecked.
        if (keepIdChecked) {
            editText_ID.setText(historyUid);
            checkBox_ID.setChecked(true);
        } else {
            editText_ID.setText("");
            checkBox_ID.setChecked(false);
        }
        if (keepBidChecked) {
            editText_BID.setText(savedBidAccount);
            checkBox_BID.setChecked(true);
        } else {
            editText_BID.setText("");
            checkBox_BID.setChecked(false);
        }
        // A saved BID account prefills the account field and ticks keep-account; without one,
        // keepBidLogin is cleared so the next login does not keep the account.
        if (!TextUtils.isEmpty(savedBidId)) {
            editText_account.setText(savedBidId);
            checkBox_keepAccount.setChecked(true);
        } else {
            editText_account.setText("");
            keepBidLogin = false;
        }

        // Any non-zero loginType2 shows the BID layout; otherwise the value is forced to 0 and the
        // ID layout is shown, with the login button anchored as in the tab handlers.
        if (loginType2 != 0) {
            btn_IDinput.setTextColor(Color.parseColor("#99363533"));
            btn_IDinput.setBackgroundColor(Color.parseColor("#00000000"));
            btn_accountInput.setTextColor(Color.parseColor("#363533"));
            btn_accountInput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginbutton));
            accountInput.setVisibility(View.VISIBLE);
            keepAccount.setVisibility(View.VISIBLE);
            checkBox_ID.setVisibility(View.GONE);
            checkBox_BID.setVisibility(View.VISIBLE);
            editText_ID.setVisibility(View.GONE);
            editText_BID.setVisibility(View.VISIBLE);
            idPassword.setVisibility(View.GONE);
            bidPassword.setVisibility(View.VISIBLE);
            passwordCenter_ID.setVisibility(View.GONE);
            passwordCenter_BID.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(loginLayout);
            constraintSet.connect(R.id.btn_login, ConstraintSet.TOP, R.id.login_password_BID, 4);
            constraintSet.applyTo(loginLayout);
        } else {
            loginType2 = 0;
            btn_IDinput.setTextColor(Color.parseColor("#363533"));
            btn_IDinput.setBackground(ContextCompat.getDrawable(activity, R.drawable.loginbutton));
            btn_accountInput.setTextColor(Color.parseColor("#99363533"));
            btn_accountInput.setBackgroundColor(Color.parseColor("#00000000"));
            checkBox_ID.setVisibility(View.VISIBLE);
            checkBox_BID.setVisibility(View.GONE);
            editText_ID.setVisibility(View.VISIBLE);
            editText_BID.setVisibility(View.GONE);
            idPassword.setVisibility(View.VISIBLE);
            bidPassword.setVisibility(View.GONE);
            passwordCenter_ID.setVisibility(View.VISIBLE);
            passwordCenter_BID.setVisibility(View.GONE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(loginLayout);
            constraintSet.connect(R.id.btn_login, ConstraintSet.TOP, R.id.login_password_ID, 4);
            constraintSet.applyTo(loginLayout);
        }
        // Selects the spinner entry whose code equals the saved branch; if several match, the last
        // one wins, and if none match the spinner keeps position 0.
        if (!TextUtils.isEmpty(branchCode)) {
            String[] codes = getResources().getStringArray(R.array.branch_code);
            for (int i = 0; i < codes.length; i++) {
                if (codes[i].equals(branchCode)) {
                    spinner_branch.setSelection(i);
                }
            }
        } else {
            branchCode = "99";
        }
        // Fingerprint login (when wired) is flagged as unavailable when no stored login code exists
        // for the current mode's ID.
        if (fingerprintReady && !hasStoredCredentials(loginType2)) {
            fingerprintAuth.setNoStoredCredentials(true);
        }
    }

    /**
     * Field rules by type name. "ID" and "BID" accept empty text or letters and digits only.
     * "account" needs 1 to 7 letters or digits, so empty fails. "password" must match both
     * patterns: "abc123" passes, "abcdef" fails for lack of a digit, "abc 12" fails on the space,
     * and "abc12!" fails on the "!". Any other type returns false.
     */
    private boolean validateInput(String type, String value) {
        switch (type) {
            case "ID":
                return value.length() == 0 || value.matches("[A-Za-z0-9]+$");
            case "BID":
                return value.length() == 0 || value.matches("[A-Za-z0-9]+$");
            case "account":
                return (value.matches("[A-Za-z0-9]+$")) && (value.length() <= 7);
            case "password": // 6~12碼英數混合，且不可含特殊符號
                Pattern p = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])(?=\\S+$).{6,12}$");
                Matcher m = p.matcher(value);
                Pattern p2 = Pattern.compile("^[^$*+@!~#%^&*()_+||{}:;<>?]*$");
                Matcher m2 = p2.matcher(value);
                return m.matches() && m2.matches();
            default:
                return false;
        }
    }

    /**
     * Acts only on a real change, so asking to show an already visible bar, or to hide a hidden
     * one, does nothing. While the bar shows, both remember checkboxes and the reminder text are
     * hidden; hiding it restores only the checkbox of the current mode.
     */
    private void setProgressVisible(int status) {
        ProgressBar progressBar = (ProgressBar) rootView3.findViewById(R.id.login_progressBar);
        CheckBox keepIdBox_ID = (CheckBox) rootView3.findViewById(R.id.keepid_checkbox_ID);
        CheckBox keepIdBox_BID = (CheckBox) rootView3.findViewById(R.id.keepid_checkbox_BID);
        TextView remindMe = rootView3.findViewById(R.id.remindMe_textView_ID);
        if (status == View.VISIBLE && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            keepIdBox_ID.setVisibility(View.GONE);
            keepIdBox_BID.setVisibility(View.GONE);
            remindMe.setVisibility(View.GONE);
        } else if (status == View.GONE && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            if (loginType2 == 0) {
                keepIdBox_ID.setVisibility(View.VISIBLE);
                keepIdBox_BID.setVisibility(View.GONE);
            } else {
                keepIdBox_ID.setVisibility(View.GONE);
                keepIdBox_BID.setVisibility(View.VISIBLE);
            }
            remindMe.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 產生登入電文
     * @param id 身分證號
     * @param bid BID 欄位
     * @param account 帳號
     * @param pw 密碼
     * @param pwType 密碼型態
     * @param casNo CASNO 欄位
     * @param caCn CACN 欄位
     * @param caDate CADATE 欄位
     * @param ver VER 欄位
     * @param ucode UCODE 欄位
     * @param time TIME 欄位的時間值
     * @param pid PID 欄位
     * @param key KEY 欄位
     * @param mid MID 欄位
     * @param mKey MKEY 欄位
     * @param subAcType SUBACTYPE 欄位
     * @param cn CN 欄位
     * @param rawData 簽章原文
     * @param sign 簽章
     */
    public static String buildLoginTelegram(
            String id, String bid, String account, String pw, String pwType, String casNo, String caCn, String caDate, String ver,
            String ucode, long time, String pid, String key, String mid, String mKey, String subAcType,
            String cn, String rawData, String sign) {
        // Produces one line of KEY=value pairs, each followed by ";", starting with FUN=W7003.
        // Every value passes through nullToEmpty, so a null value becomes an empty field. The
        // password is sent twice: raw in PWD and URL-encoded in PWDU, where "abc12=" becomes
        // "abc12%3D".
        StringBuffer sbTelegram = new StringBuffer();
        sbTelegram.append("FUN=W7003;ORG=").append(nullToEmpty("GPHONE"));
        sbTelegram.append(";VER=").append(nullToEmpty(ver));
        sbTelegram.append(";CLIENTIP=").append(nullToEmpty(ACCInfo.getInstance().getPhoneIP()));
        sbTelegram.append(";APNAME=").append(nullToEmpty("com.daltafen"));
        sbTelegram.append(";PID=").append(nullToEmpty(pid));
        sbTelegram.append(";UCODE=").append(nullToEmpty(ucode));
        // TIME and CHKCODE both use PrefStore.formatTime(time), so the check code is computed from
        // exactly the time text that is sent, together with the account and ID.
        sbTelegram.append(";TIME=").append(nullToEmpty(PrefStore.formatTime(time)));
        sbTelegram.append(";ID=").append(nullToEmpty(id));
        sbTelegram.append(";BID=").append(nullToEmpty(bid));
        sbTelegram.append(";AC=").append(nullToEmpty(account));
        sbTelegram.append(";PARAM=").append(nullToEmpty(ACCInfo.getInstance().getParam()));
        sbTelegram.append(";PWD=").append(nullToEmpty(pw));
        sbTelegram.append(";PWDU=").append(nullToEmpty(URLEncoder.encode(pw)));
        sbTelegram.append(";PWDTYPE=").append(nullToEmpty(pwType));
        sbTelegram.append(";CASNO=").append(nullToEmpty(casNo));
        sbTelegram.append(";CACN=").append(nullToEmpty(caCn));
        sbTelegram.append(";CADATE=").append(nullToEmpty(caDate));
        sbTelegram.append(";VAR=").append(nullToEmpty(ACCInfo.getInstance().getVar()));
        sbTelegram.append(";KEY=").append(nullToEmpty(key));
        sbTelegram.append(";MID=").append(nullToEmpty(mid));
        sbTelegram.append(";MKEY=").append(nullToEmpty(mKey));
        sbTelegram.append(";SUBACTYPE=").append(nullToEmpty(subAcType));
        sbTelegram.append(";CHKCODE=").append(PrefStore.computeCheckCode(nullToEmpty(account), nullToEmpty(id), nullToEmpty(PrefStore.formatTime(time))));
        sbTelegram.append(";CN=").append(nullToEmpty(cn));
        sbTelegram.append(";RAWDATA=").append(nullToEmpty(rawData));
        sbTelegram.append(";SIGN=").append(nullToEmpty(sign));
        sbTelegram.append(";");
        return sbTelegram.toString();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void refresh() {
        ((IFunction) this.activity).bindActivity(this.activity, new LoginResultCallback());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saveBidLastLogin", keepBidLogin);
        outState.putBoolean("keepUserAccount", keepIdChecked);
        outState.putBoolean("keepUserAccount_BID", keepBidChecked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        otpReturnUid = prefs.getBoolean3("otpReturnUIDTag", false);
        otpReturnBid = prefs.getBoolean3("otpReturnBIDTag", false);
        this.updateLoginMode();
        this.bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without saved state the keep flags keep their values from field initializers or
        // initLoginState; with saved state they come from the bundle.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            keepBidLogin = savedInstanceState.getBoolean("saveBidLastLogin");
            keepIdChecked = savedInstanceState.getBoolean("keepUserAccount");
            keepBidChecked = savedInstanceState.getBoolean("keepUserAccount_BID");
        }
    }

    @Override
    protected boolean isBidRegistered() {
        boolean isBidLogin = isBidLoginMode();
        String loginId = (isBidLogin ? bidId + "-" + branchCode : accountNo);
        return getFinanceDatabase().isTouchUsed(CipherUtils.encryptString(loginId), accInfo.getProductId());
    }

    @Override
    public void clearLoginState() {
    }

    /**
     * Same lookup as isBidRegistered, but for an explicit mode; updateLoginMode uses it to flag
     * fingerprint login as having no stored code.
     */
    protected boolean hasStoredCredentials(int loginType) {
        String loginId = (loginType == 0 ? accountNo : bidId + "-" + branchCode);
        return getFinanceDatabase().isTouchUsed(CipherUtils.encryptString(loginId), accInfo.getProductId());
    }

    @Override
    protected void onLoginSuccess() {
        String loginId = (loginType2 == 0 ? accountNo : bidId + "-" + branchCode);
        String encryptedLoginId = CipherUtils.encryptString(loginId);
        String encryptedPassword = CipherUtils.decryptString(getFinanceDatabase().getAccountCode(encryptedLoginId, ACCInfo.getInstance().getProductId()));
        EditText pwView = getPasswordEditText();
        if (pwView != null) {
            pwView.setText(encryptedPassword);
        }
        fingerprintDialog.dismiss();
        // the finger taken, listening ends (it stayed on after a success, so no later login page offered the prompt again)
        fingerprintAuth.stop();
        startLogin();
    }

    @Override
    protected void startLogin() {
        loginButton.callOnClick();
    }

    @Override
    protected EditText getAccountEditText() {
        return null;
    }

    @Override
    protected EditText getPasswordEditText() {
        if (loginType2 == 0) {
            return idPasswordInput;
        } else {
            return bidPasswordInput;
        }
    }

    @Override
    protected boolean isBidLoginMode() {
        if (loginType2 == 0) {
            return false;
        } else if (loginType2 == 1) {
            return true;
        }
        return false;
    }

    @Override
    protected void setupPasswordField(EditText editText) {
    }

    /**
     * 初始化登入狀態，包括：<br>
     * 讀取歷史登入資訊與偏好設定等
     */
    @Override
    protected void initLoginState() {
        // Remembered files are read with the encryption flag from R.bool.encrypt. The keep flags
        // default to true when no preference exists. A saved password is read only when AccInfo
        // allows keeping it and a remembered ID exists, and it is stored under the product id plus
        // that ID.
        accInfo = ACCInfo.getInstance();
        String cai = accInfo.getProductId();

        byte[] bidLogin = FileStorage.readFileOptional(getActivity(), cai + "_lastlogin", getActivity().getResources().getBoolean(R.bool.encrypt));
        byte[] temp = FileStorage.readFileOptional(getActivity(), cai + "_lastlogin_ACC", getActivity().getResources().getBoolean(R.bool.encrypt));
        byte[] byteShowUserPassword = PrefStore.readBytes(getActivity(), cai + "_showPassword");

        EncryptedPreferences encPrefs = new EncryptedPreferences(activity);
        encPrefs.initDefault();
        loginType2 = encPrefs.getInt("loginType", 0);

        keepIdChecked = encPrefs.getBoolean3("keepUserAccount", true);
        keepBidChecked = encPrefs.getBoolean3("keepUserAccount_BID", true);
        accInfo.isHideId();
        if (bidLogin != null) {
            accountNo = FileStorage.decodeUtf8Trimmed(bidLogin);
            historyUid = accountNo;
        } else {
            accountNo = "";
            historyUid = "";
            showUid = "";
        }
        if (temp != null) {
            bidIdInput = FileStorage.decodeUtf8Trimmed(temp);
            savedBidAccount = bidIdInput;
        } else {
            bidIdInput = "";
            savedBidAccount = "";
            bidAccountPlaceholder = "";
        }

        // showUserPassword is true only when the stored value is "1", compared ignoring case; a
        // missing or other value leaves it false.
        if (byteShowUserPassword != null) {
            String showPw = FileStorage.decodeUtf8Trimmed(byteShowUserPassword);
            showUserPassword = !TextUtils.isEmpty(showPw) && showPw.equalsIgnoreCase("1");
        } else {
            showUserPassword = false;
        }
        keepUserPassword = false;
        password = "";
        if (accInfo.isKeepPasswordEnabled() && !TextUtils.isEmpty(accountNo)) {
            byte[] tmp = FileStorage.readFileOptional(getActivity(), cai + '_' + accountNo + "_loginpw", true);
            if (tmp != null && tmp.length > 0) {
                keepUserPassword = true;
                password = FileStorage.decodeUtf8Trimmed(tmp);
            }
        }

        // branchCode is loaded from preferences only when a remembered BID login file exists;
        // otherwise it stays unset and updateLoginMode turns it into "99".
        byte[] bidIdTmp = FileStorage.readFileOptional(getActivity(), cai + "_BIDlastlogin", getActivity().getResources().getBoolean(R.bool.encrypt));
        if (bidIdTmp != null) {
            savedBidId = FileStorage.decodeUtf8Trimmed(bidIdTmp).split("#")[0];
            branchCode = encPrefs.getString("branchCode", "99");
            bidId = savedBidId;
            keepBidLogin = true;
        } else {
            keepBidLogin = false;
        }

        // Fingerprint support is set up only when the device supports it, and only then do
        // updateLoginMode and onLoginSuccess use fingerprintAuth.
        loadFingerprintSupport();
        // The fingerprint callback is wired only when the device supports it. hasStoredCredentials
        // results are then applied to this fingerprintAuth, whose flag starts clear for each page.
        if (fingerprintSupported) {
            fingerprintReady = true;
            fingerprintAuth = TPLibAdapter.getInstanceFor(activity).loginCallback;
            fingerprintAuth.init(getActivity());
            fingerprintAuth.setCallback(fingerprintCallback);
            fingerprintAuth.setNoStoredCredentials(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as this fragment's view.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView3 = (ViewGroup) inflater.inflate(R.layout.login, null);
        loginLayout = (ConstraintLayout) rootView3.findViewById(R.id.loginPage_constaintLayout);
        ViewUtils.applyStyle(activity, loginLayout);
        EncryptedPreferences encPrefs = new EncryptedPreferences(activity);
        encPrefs.initDefault();
        // Unless the preference is set to something other than "Y", the root discards touches
        // while another window covers it, which Android applies through filterTouchesWhenObscured.
        if (encPrefs.getString("FilterTouchesWhenObscured", "Y").equals("Y")) {
            rootView3.setFilterTouchesWhenObscured(true);
        }
        userInfo = new UserInfo();
        return rootView3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isFlagged() {
        function.start2();
        LoginOption loginOption = new LoginOption();
        loginOption.tpLogin = tpLogin;
        loginOption.mode = 0;
        loginOption.account = lastAccountValue;
        loginOption.userId = loginType2 == 0 ? lastIdValue : lastBidValue;
        loginOption.password = password;
        if (loginType2 == 0) {
            loginOption.keepId = keepIdChecked;
        } else {
            loginOption.keepId = keepBidLogin;
        }
        loginOption.keepPassword = keepUserPassword;
        loginOption.bidLogin = isBidLogin;
        loginOption.keepBidLogin = keepBidLogin;

        // Every notification clears loginRunning and hides the progress bar through loginHandler2.
        // A reply with code 5 is otherwise dropped; any other code goes to loginHandler relabelled
        // 61593, unless its telegram carries peterCode 507, which opens the certificate failure
        // dialog instead.
        loginOption.notification = new ITPNotification() {
            @Override
            public void onNotification(Message msg) {
                loginRunning = false;

                // A message without a "tele" entry yields null here and is handled like a reply
                // whose peterCode is not 507.
                TPTelegramData tpTelegramData = (TPTelegramData) msg.getData().getSerializable("tele");

                if (tpTelegramData != null) {
                    if (msg.what != 5 && tpTelegramData.peterCode == 507) {
                        loginHandler2.sendEmptyMessage(certFailWhat);
                    } else {
                        if (msg.what != 5) {
                            msg.what = 61593;
                            loginHandler.sendMessage(msg);
                        }
                    }
                } else {
                    if (msg.what != 5) {
                        msg.what = 61593;
                        loginHandler.sendMessage(msg);
                    }
                }
                loginHandler2.sendEmptyMessage(hideProgressWhat);
            }
        };

        TPLoginInfo loginInfo = new TPLoginInfo();
        // SN joins "G:", the product id and the session id with no separator between the last two.
        loginInfo.SN = "G:" + ACCInfo.getInstance().getProductId() + CommonInfo.getSessionId();
        loginInfo.TimeMargin = CommonInfo.lastUpdate;
        loginInfo.PhoneModel = DeviceConfig.phoneModel;
        loginInfo.PhoneIMEI = DeviceConfig.imei;

        TPLibAdapter tpLibAdapter = TPLibAdapter.getInstanceFor(activity);
        LoginController controller = new LoginController(tpLibAdapter.loginHelper, loginOption, loginInfo);
        // The login is sent for the user the login click filled (ID, BID, account, password).
        controller.setUser(userInfo);
        controller.setSignedData(loginRequest);
        loginHandler.sendEmptyMessage(61595);
        return true;
    }
}
