/*
 * Shows a user's accounts and manages the certificate held on the device. onCreate restores the
 * UserInfo, and onCreateView fills the account rows and certificate text, then binds the
 * certificate buttons. In genkey mode it also asks the server for the certificate status by
 * sending message 3 to actionHandler. onData forwards each status reply as message 2 to
 * handleCaResponse, which turns the status codes into enabled buttons and status text through
 * applyButtonStates. Click listeners start the apply, renew, delete, upload, download and password
 * flows on a handler picked by ACCInfo's CA type. Those flows report back through callbacks that
 * end in onCompleted, which rebuilds the text and rebinds the buttons, so bindCaButtons must run
 * before any code that enables a button.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.drateto.securities.certificate.CAOrderFactory;
import com.drateto.securities.certificate.CaOrderHandler;
import com.drateto.securities.certificate.CertificateApplier;
import com.drateto.securities.certificate.CertificateOrder;
import com.drateto.securities.certificate.CertificateOrder2;
import com.drateto.securities.certificate.ICACallBack;
import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountFilterHelper;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.phone.login.TPLoginCallback;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.ByteLengthLimitWatcher;
import com.drateto.widget.CustomDialog;
import com.twca.crypto.twcalib;

import accountcolor.HashUtil;
import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.CertificateUtils;
import app.dialog.DialogHelper;
import app.net.Record;
import com.drateto.function.DrawableRes;
import app.settings.FlagIds;
import app.settings.LayoutIds;
import app.ca.res.StringIds;
import com.drateto.function.ViewIds;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.PrefStore;

import java.util.Calendar;
import java.util.List;

/**
 * onCompleted and onFinished both lead to the same refresh. Subclasses can swap the root layout
 * through layoutOverride and supply order callbacks through the create* hooks, which return null
 * here.
 */
public class CaManageFragment extends BaseFragment implements ICACallBack, CertActiveHandler.ProcessListener, LoginStateListener {
    protected UserInfo userInfo;
    /**
     * Set from CAMSG in handleCaResponse when CACODE is 100, 101 or 102. It is then handed to the
     * TWCA apply order (non-type-4) and the renew order as caCommonName.
     */
    public String caMessage;
    /**
     * Product id copied from ACCInfo in onCreate. It is the first part of every certificate
     * storage lookup, and it selects the broker-specific branches such as CHS, CBS, HOS, YTS, TCS
     * and MLS.
     */
    protected String accountType = "";
    protected ViewGroup rootView;
    protected Activity activity;
    protected ACCInfo accInfo;
    protected Button caOrderButton;
    protected Button caUpdateButton;
    protected Button caDeleteButton;
    protected Button caOpenButton;
    protected Button changePwdButton;
    protected Button caUploadButton;
    protected Button caDownloadButton;
    protected Button pwChangeButton;
    protected TPLibAdapter tpLibAdapter;
    /**
     * Built once in onCreate by buildCaRequest. Every order handler created in this class receives
     * this same object.
     */
    protected KeyRecord caRequestParams;
    /**
     * Created in requestCaStatus only when ACCInfo reports CHCA, and replaced by a new instance on
     * each status query. It stays null until then, and the CHCA click branches use it directly.
     */
    public CaOrderHandler twcaHandler;
    /**
     * Created in requestCaStatus for CA types other than TWCA, CHCA, CTY and TSS without a custom
     * CA. Button states read and write its flags in handleCaResponse, guarded by null checks
     * everywhere except the CHS branch.
     */
    public CertificateOrder pkcsHandler;
    /**
     * Created in requestCaStatus for CTY without a custom CA. For TSS without a custom CA, the
     * renew and upload clicks create it lazily, because requestCaStatus creates no handler for
     * that case.
     */
    public CertificateApplier pkcsSecondaryHandler;
    /**
     * Holds the last status code. onData fills it with CACODE, or with FS_CODE when CACODE is
     * empty, and the CHCA simple-status callback fills it with its own code. Message 2 copies it
     * into the user's cert status before handleCaResponse runs.
     */
    protected String caCode = "";
    /**
     * When true, a delete first asks for a birthday, and deleteCaCertificate refuses to delete
     * unless the entry equals the current user's stored birthday.
     */
    protected boolean birthdayRequired = false;
    /**
     * Zero keeps the default account-detail layout. Any other value is inflated as the root view
     * instead.
     */
    protected int layoutOverride;
    /**
     * Lets CHT_CA_MSG or FS_MESSAGE show only once per fragment instance. SHOWMSG is shown on
     * every reply regardless of this flag.
     */
    private boolean firstMessagePending = true;
    /**
     * Status line found in onCreateView. applyButtonStates and handleCaResponse overwrite its
     * text, and most writers check it for null first.
     */
    protected TextView caStateView = null;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Five per-category buffers. They are created in onCreateView, populateAccountDetails fills
     * them with a placeholder when a category is empty, and bindCaButtons copies them into
     * TextViews. Each is null before onCreateView.
     */
    private StringBuffer stockDetailText = null;
    private StringBuffer foDetailText = null;
    private StringBuffer goDetailText = null;
    private StringBuffer eoDetailText = null;
    private StringBuffer ioDetailText = null;
    /**
     * Rebuilt from scratch by buildCaDetailText on every refresh, then shown by bindCaButtons in
     * the certificate detail view.
     */
    protected StringBuffer caDetailText = null;
    /**
     * Birthday entry inside the delete confirmation dialog. It is written by updateBirthdayText
     * and read when that dialog is confirmed.
     */
    private EditText birthdayInput;
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;
    /**
     * nicknameInput, colorSpinner, colorChoices and dialogView are built by showNicknameEditor.
     * The message 7 dialog reads them, so they describe the most recently opened editor.
     */
    private EditText nicknameInput;
    private Spinner colorSpinner;
    private String[] colorChoices;
    private View dialogView;
    /**
     * Static, so it is shared by every instance. The text watcher sets it when the nickname breaks
     * a rule, the confirm button refuses to save while it is true, and cancel resets it.
     */
    private static boolean nicknameInvalid;
    /**
     * Limits used by validateNicknameLength: at most 10 characters in the 0x4e00–0x9fbb range and
     * at most 20 of any other character, each counted separately.
     */
    private final int maxChineseLength = 10;
    private final int maxAsciiLength = 20;
    /**
     * State listener handed to CertificateApplier in requestCaStatus. Every callback is turned
     * into a uiHandler message, so view changes run on the handler's looper thread. Success and
     * failure both end in the same refresh.
     */
    private ICACallBack.CallBackListener caCallback = new ICACallBack.CallBackListener() {
        @Override
        public void onViewEvent(View view, int viewId, boolean stateFlag) {
            // arg1 carries the view id and arg2 carries the enabled flag as 1 or 0. The handler
            // uses only arg2 and the view in obj.
            uiHandler.sendMessage(uiHandler.obtainMessage(0, viewId, stateFlag ? 1 : 0, view));
        }

        @Override
        public void onSuccess(String message) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1, message));
        }

        @Override
        public void onFailed(String message) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1, message));
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    View targetView = (View) message.obj;
                    // Message 0 enables the view when arg2 is 1 and disables it otherwise.
                    targetView.setEnabled(message.arg2 == 1);
                    break;
                // Messages 1 and 2 both rebuild the certificate text and the buttons through
                // onCompleted.
                case 1:
                    onCompleted();
                    break;
                case 2:
                    onCompleted();
                    break;
            }
        }
    };

    /**
     * No-op callback that returns false for every event. requestCaStatus gives it to the CHCA
     * handler when createApplyCallback returns null.
     */
    private class DefaultOrderCallback implements ICAOrder.OrderCallback {
        @Override
        public boolean onStatusMessage(ICAOrder.Status status, String message) {
            return false;
        }

        @Override
        public boolean onTelegram(TPTelegramData telegramData, ICAOrder order) {
            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean onStatus(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean shouldInterceptStatus(ICAOrder.Status status) {
            return false;
        }
    }

    /**
     * No-op status callback for the CHCA handler when createApplyListener returns null.
     */
    private class DefaultOrderListener implements ICAOrder.StatusCallback {
        @Override
        public boolean onStatusChanged(ICAOrder.Status status, Object fragmentRef, Bundle statusBundle) {
            return false;
        }
    }

    /**
     * No-op callback for pkcsHandler when createUpdateCallback returns null.
     */
    private class FallbackOrderCallback implements ICAOrder.OrderCallback {
        @Override
        public boolean onStatusMessage(ICAOrder.Status status, String message) {
            return false;
        }

        @Override
        public boolean onTelegram(TPTelegramData telegramData, ICAOrder order) {
            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public boolean onStatus(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean shouldInterceptStatus(ICAOrder.Status status) {
            return false;
        }
    }

    /**
     * No-op status callback for pkcsHandler when createUpdateListener returns null.
     */
    private class FallbackOrderListener implements ICAOrder.StatusCallback {
        @Override
        public boolean onStatusChanged(ICAOrder.Status status, Object fragmentRef, Bundle statusBundle) {
            return false;
        }
    }

    /**
     * Used by the TWCA apply and renew orders when createOrderCallback returns null. Its only
     * behaviour is to refresh the screen through onCompleted when the order is cancelled.
     */
    private class RefreshOrderCallback implements ICAOrder.OrderCallback {
        @Override
        public boolean onStatusMessage(ICAOrder.Status status, String message) {
            return false;
        }

        @Override
        public boolean onTelegram(TPTelegramData telegramData, ICAOrder order) {
            return false;
        }

        @Override
        public void onCancel() {
            onCompleted();
        }

        @Override
        public boolean onStatus(ICAOrder.Status status) {
            return false;
        }

        @Override
        public boolean shouldInterceptStatus(ICAOrder.Status status) {
            return false;
        }
    }

    /**
     * No-op status callback for the TWCA orders when createOrderListener returns null.
     */
    private class NullOrderListener implements ICAOrder.StatusCallback {
        @Override
        public boolean onStatusChanged(ICAOrder.Status status, Object fragmentRef, Bundle statusBundle) {
            return false;
        }
    }

    /**
     * Apply button. The first match among TWCA, CHCA, an existing pkcsHandler and an existing
     * pkcsSecondaryHandler picks the flow, so a TWCA or CHCA setting takes precedence over any
     * PKCS handler object that exists.
     */
    protected View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ACCInfo.getInstance().isTWCA()) {
                accInfo = ACCInfo.getInstance();
                // TWCA type 4 starts the flow at state 0 with CA type 0. Every other TWCA type
                // uses CA type 7, carries caMessage as the common name and starts through
                // runCaFlow with no argument.
                if (accInfo.getTwcaType() == 4) {
                    CertificateOrder2 orderSubmitter = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA)
                            .start6(tpLibAdapter.loginHelper.getLoginView(), userInfo, caRequestParams)
                            .setCaType(0);
                    // createOrderCallback is called once for the null test and again for the
                    // value, so an override that builds a new object on each call hands over the
                    // second instance.
                    orderSubmitter.setOrderListener(createOrderCallback() != null
                            ? createOrderCallback()
                            : new RefreshOrderCallback());
                    orderSubmitter.setStatusListener(createOrderListener() != null
                            ? createOrderListener()
                            : new NullOrderListener());
                    orderSubmitter.startCaFlowForState(0);
                } else {
                    CertificateOrder2 orderSubmitter = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA)
                            .start6(tpLibAdapter.loginHelper.getLoginView(), userInfo, caRequestParams)
                            .setCaType(7);
                    orderSubmitter.setOrderListener(createOrderCallback() != null
                            ? createOrderCallback()
                            : new RefreshOrderCallback());
                    orderSubmitter.setStatusListener(createOrderListener() != null
                            ? createOrderListener()
                            : new NullOrderListener());
                    orderSubmitter.caCommonName = caMessage;
                    orderSubmitter.runCaFlow(null);
                }
            } else if (ACCInfo.getInstance().isCHCA()) {
                // When the CHCA handler already holds a non-empty caParam, the apply goes through
                // a check-request dialog tagged "CAApply" and errorShown is set first. Otherwise
                // the apply is sent directly with the decoded id and an empty second argument.
                if (twcaHandler.caParam != null && !twcaHandler.caParam.equals("")) {
                    twcaHandler.errorShown = true;
                    twcaHandler.sendCheckRequestDialog(twcaHandler.caParam, "CAApply");
                } else {
                    twcaHandler.applyCa(userInfo.getDecodedId(), "");
                }
            } else if (pkcsHandler != null) {
                // The PKCS handlers are driven by action strings: apply_pkcsca here, with
                // renew_pkcsca and upload_pkcsca in the other listeners.
                pkcsHandler.initOrder("apply_pkcsca", null, null);
            } else if (pkcsSecondaryHandler != null) {
                pkcsSecondaryHandler.startWithButtons("apply_pkcsca", null, null);
            }
        }
    };
    /**
     * Delete button. A first dialog confirms the delete. Only when birthdayRequired is set does a
     * second dialog ask for the birthday before deleteCaCertificate runs.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity)
                    .setTitle("\u884c\u52d5\u4e0b\u55ae\u6191\u8b49\u522a\u9664")
                    .setMessage("\u8acb\u78ba\u8a8d\u662f\u5426\u8981\u522a\u9664\u6b64\u624b\u6a5f\u4e0a\u7684\u6191\u8b49?")
                    .setPositiveButton(layoutProps.getProperty("DIALOG_OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The return after showing the birthday dialog keeps the plain delete
                            // from running, so in this mode the delete happens only from the inner
                            // OK button.
                            if (birthdayRequired) {
                                View dateView = LayoutInflater.from(activity).inflate(LayoutIds.twca_order_check_date, null);
                                ((TextView) dateView.findViewById(ViewIds.tv_twca_order)).setText("\u8acb\u78ba\u8a8d\u60a8\u7684\u8cc7\u8a0a!");
                                birthdayInput = (EditText) dateView.findViewById(ViewIds.et_twca_order_birthday);
                                ((Button) dateView.findViewById(ViewIds.btn_date_select)).setOnClickListener(birthdayPickClickListener);
                                new AlertDialog.Builder(activity)
                                        .setTitle("")
                                        .setView(dateView)
                                        .setPositiveButton("\u78ba\u3000\u5b9a", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The trimmed entry is compared with the stored
                                                // birthday inside deleteCaCertificate. An unchanged
                                                // or empty field fails that comparison unless the
                                                // stored value matches it.
                                                deleteCaCertificate(birthdayInput.getText().toString().trim());
                                            }
                                        })
                                        .setNegativeButton("\u53d6\u3000\u6d88", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                                return;
                            }
                            deleteCaCertificate(null);
                        }
                    })
                    .setNegativeButton(layoutProps.getProperty("DIALOG_CANCEL"), null)
                    .show();
        }
    };

    /**
     * Opens the custom date picker preset to 1980, 6, 1. Each date change stores year, month and
     * day and rewrites the birthday field through updateBirthdayText.
     */
    private View.OnClickListener birthdayPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            DatePickerDialog2 datePicker = new DatePickerDialog2(
                    activity,
                    new DatePickerDialog2.OnDateSelectedListener() {
                        @Override
                        public void onDateChanged(CustomDatePicker datePicker, int year, int month, int dayOfMonth) {
                            pickedYear = year;
                            pickedMonth = month;
                            pickedDay = dayOfMonth;
                            updateBirthdayText();
                        }
                    },
                    1980,
                    6,
                    1
            );
            datePicker.show();
        }
    };


    /**
     * Change-certificate-password dialog. It validates in a fixed order: the current password, new
     * against old, new against confirmation, then the optional length range. The first failure
     * shows its message and stops.
     */
    protected View.OnClickListener changePwdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(LayoutIds.change_pw, null);
            EditText etOldPwd = (EditText) dialogView.findViewById(ViewIds.ET_Oldpw);
            EditText etNewPwd = (EditText) dialogView.findViewById(ViewIds.ET_Newpw);
            EditText etConfirmPwd = (EditText) dialogView.findViewById(ViewIds.ET_Comfirmpw);

            accInfo = ACCInfo.getInstance();
            if (accInfo.isPwKeyLimit()) {
                // With the key limit on, all three fields get the shared password key listener
                // from PrefStore, restricting which keys can be typed.
                etOldPwd.setKeyListener(PrefStore.getPasswordKeyListener());
                etNewPwd.setKeyListener(PrefStore.getPasswordKeyListener());
                etConfirmPwd.setKeyListener(PrefStore.getPasswordKeyListener());
            }
            new AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setTitle("\u8b8a\u66f4\u6191\u8b49\u5bc6\u78bc")
                    .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfo streamUserGroup = UserGroup.getInstance().getCurrentUser();
                            accInfo = ACCInfo.getInstance();
                            // The reference "old password" is read from certificate storage for
                            // the current user, not from the dialog. The user's first field must
                            // match it exactly after trimming.
                            String oldPwd = CertificateUtils.getCertId(activity, accountType, streamUserGroup.getDecodedId());
                            String newPwd = etNewPwd.getText().toString().trim();
                            String confirmPwd = etConfirmPwd.getText().toString().trim();

                            // 檢查舊密碼是否正確
                            if (!oldPwd.equals(etOldPwd.getText().toString().trim())) {
                                showMessage(ACCInfo.getMessage("TWCA_ERR_ORIGIN"));
                                return;
                            }
                            //檢查舊密碼是否與新密碼一樣
                            if (oldPwd.equals(newPwd)) {
                                showMessage(ACCInfo.getMessage("TWCA_ERR_COMPARE_ORIGIN"));
                                return;
                            }
                            // 檢查新用戶密碼的輸入是否相同
                            if (newPwd.equals(confirmPwd) == false) {
                                showMessage(ACCInfo.getMessage("TWCA_ERR_COMPARE"));
                                return;
                            }
                            // The range check runs only when isCaPwdLengthLimit is on. For
                            // example, with min 6 and max 12, a 3-character password fails and the
                            // message is formatted with "6" and "12". A bound configured as 0
                            // appears as an empty string in the message.
                            if ((accInfo.isCaPwdLengthLimit()) && ((newPwd.length() < accInfo.getCaPwdMinLength() || (newPwd.length() > accInfo.getCaPwdMaxLength())))) {
                                String min = accInfo.getCaPwdMinLength() == 0 ? "" : String.valueOf(accInfo.getCaPwdMinLength());
                                String max = accInfo.getCaPwdMaxLength() == 0 ? "" : String.valueOf(accInfo.getCaPwdMaxLength());
                                showMessage(ACCInfo.getFormattedMessage("CA_DL_PWD_LIMIT2", min, max));
                                return;
                            }

                            // Only after every check passes is the key set re-encrypted through
                            // changeCaPassword. Its boolean result picks the success or failure
                            // message.
                            if (changeCaPassword(streamUserGroup, oldPwd, newPwd)) {
                                showMessage(ACCInfo.getMessage("TWCA_CHANGE_SUCCESS"));
                            } else {
                                showMessage(ACCInfo.getMessage("TWCA_CHANGE_FAIL"));
                            }
                        }
                    })
                    .setNegativeButton("\u53d6\u6d88", null)
                    .show();
        }
    };

    /**
     * Renew button. TWCA builds a CA type 3 order, and the accInfo flags then decide which first
     * step the user sees before the renewal is sent.
     */
    protected View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ACCInfo.getInstance().isTWCA()) {
                CertificateOrder2 orderSubmitter = (CertificateOrder2) CAOrderFactory.create(ICACallBack.CAType.TWCA)
                        .start6(tpLibAdapter.loginHelper.getLoginView(), userInfo, caRequestParams)
                        .setCaType(3);
                orderSubmitter.setOrderListener(createOrderCallback() != null
                        ? createOrderCallback()
                        : new RefreshOrderCallback());
                orderSubmitter.setStatusListener(createOrderListener() != null
                        ? createOrderListener()
                        : new NullOrderListener());
                orderSubmitter.caCommonName = caMessage;

                // The first matching rule wins: login-password renewal (direct for SUS), birthday
                // renewal, a password prompt for TWCA type 3, an expiry-date dialog for TCS, the
                // CA input for HNS or birthday genkey on type 2, and otherwise a direct renewal.
                if (accInfo.isRenewByLoginPw()) {
                    if (accountType.equals("SUS")) {
                        orderSubmitter.startCaRenew();
                    } else {
                        orderSubmitter.showLoginPwInput("LOGINPW");
                    }
                } else if (accInfo.isRenewByBirthday()) {
                    orderSubmitter.showUpdateBirthdayDialog();
                } else if (accInfo.getTwcaType() == 3) {
                    orderSubmitter.showLoginPwInput("CAPW");
                } else if (accountType.equals("TCS")) {
                    orderSubmitter.showExpiryDateDialog();
                } else if ((accountType.equals("HNS") || accInfo.isUpdateGenkeyBirthday) && accInfo.getTwcaType() == 2) {
                    orderSubmitter.showCaInput();
                } else {
                    orderSubmitter.startCaRenew();
                }
            } else if (ACCInfo.getInstance().isCHCA()) {
                // CHCA renewal mirrors the apply branch. A pending caParam goes through the check
                // dialog tagged "CAUpdate", and otherwise renewCa is called with the decoded id.
                if (twcaHandler.caParam != null && !twcaHandler.caParam.equals("")) {
                    twcaHandler.sendCheckRequestDialog(twcaHandler.caParam, "CAUpdate");
                } else {
                    twcaHandler.renewCa(userInfo.getDecodedId(), "");
                }
            } else if (pkcsHandler != null) {
                pkcsHandler.initOrder("renew_pkcsca", null, null);
            } else if (accInfo.getCAType().equals("CTY") && !accInfo.isCustomCa()) {
                pkcsSecondaryHandler.startWithButtons("renew_pkcsca", null, null);
            } else if (accInfo.getCAType().equals("TSS") && (!accInfo.isCustomCa())) {
                // TSS without a custom CA gets no handler from requestCaStatus, so the first renew
                // or upload click creates one with the shared telegram sender and request
                // parameters.
                if (pkcsSecondaryHandler == null) {
                    pkcsSecondaryHandler = new CertificateApplier(tpLibAdapter.telegramSender, userInfo, caRequestParams);
                }
                pkcsSecondaryHandler.startWithButtons("renew_pkcsca", null, null);
            }
        }
    };

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionHandler.sendEmptyMessage(1);
        }
    };

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pkcsHandler != null) {
                pkcsHandler.initOrder("upload_pkcsca", null, null);
            } else if (accInfo.getCAType().equals("TSS") && (!accInfo.isCustomCa())) {
                if (pkcsSecondaryHandler == null) {
                    pkcsSecondaryHandler = new CertificateApplier(tpLibAdapter.telegramSender, userInfo, caRequestParams);
                }
                pkcsSecondaryHandler.startWithButtons("upload_pkcsca", null, null);
            }
        }
    };

    /**
     * Download button. SKIS accounts in status Y whose current user has no CA code must first set
     * a certificate password in showApplyPasswordDialog. Every other case goes straight to
     * startCaDownload.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (accInfo.getStatusCode().equals("Y") && UserGroup.getInstance().getCurrentUser().getCaCode().equals("") && accInfo.getCAType().equals("SKIS")) {
                showApplyPasswordDialog();
            } else {
                startCaDownload();
            }
        }
    };

    /**
     * Starts a login for the current user in mode 100103. Its SN is built from the CA type and
     * session id, in the same format buildCaRequest uses.
     */
    private View.OnClickListener pwChangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tpLibAdapter.loginHelper.setLoginTarget(userInfo.getDecodedId());
            TPLoginInfo loginInfo = new TPLoginInfo();
            loginInfo.SN = "G:" + accInfo.getCAType() + CommonInfo.getSessionId();
            loginInfo.TimeMargin = CommonInfo.timeMargin;
            loginInfo.PhoneModel = DeviceConfig.deviceModel;
            loginInfo.PhoneIMEI = DeviceConfig.phoneImei;
            TPLoginCallback loginAction = tpLibAdapter.createLoginCallback(tpLibAdapter.loginHelper, loginInfo, userInfo, tpLibAdapter.loginCallback);
            loginAction.setLoginMode(100103);
            loginAction.onLoginStart();
        }
    };

    /**
     * Central dispatcher. Every message first dismisses the progress dialog. 1 opens a CA account,
     * 2 handles a status reply, 3 queries status, 4 and 5 run the refresh hook (5 after
     * confirmation), 6 reports a check-code error and 7 shows the nickname dialog.
     */
    protected Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            function.dismissProgress();
            if (msg.what == 2) {
                // The status code from onData or the CHCA callback is stored on the user before
                // the reply is mapped to buttons.
                userInfo.setCertStatus(caCode);
                handleCaResponse((TPTelegramData) msg.obj);
            } else if (msg.what == 1) {
                // The shared login stage is set to 2 before the ACCOUNT_GLIST request goes out.
                ProductLoginFragment.loginStage = 2;
                tpLibAdapter.telegramSender.startLogin("ACCOUNT_GLIST", null, null, new String[]{"@OPENCA", "4"});
            } else if (msg.what == 3) {
                requestCaStatus();
            } else if (msg.what == 6) {
                PrefStore.showCheckCodeError(activity);
            } else if (msg.what == 4) {
                onRefreshRequested();
            } else if (msg.what == 5) {
                new AlertDialog.Builder(activity)
                        .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
                        .setMessage((String) msg.obj)
                        .setPositiveButton(ACCInfo.getMessage("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onRefreshRequested();
                            }
                        })
                        .setNegativeButton(ACCInfo.getMessage("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else if (msg.what == 7) {
                // Message 7 shows the dialogView built by showNicknameEditor. The edit icon in
                // createAccountRow calls that method just before sending this message, so the
                // fields the dialog reads are already set.
                final UserDetailInfo detail = (UserDetailInfo) msg.obj;
                CustomDialog dialog = DialogHelper.createCustomDialog(
                        activity,
                        -999,
                        "\u66f4\u6539\u540d\u7a31",
                        dialogView,
                        AppConfigHelper.getMessages(activity).getProperty("CONFIRM", "\u78ba\u5b9a"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // While nicknameInvalid is true the confirm button does nothing.
                                // Because setAutoDismiss(false) is set below, the dialog stays
                                // open until the name is corrected or cancelled.
                                if (nicknameInvalid == false) {
                                    EncryptedPreferences preferences = new EncryptedPreferences(activity);
                                    preferences.open();
                                    String nickname = nicknameInput.getText().toString();
                                    // Keys join the detail's type and account key. For example,
                                    // type "S" and key "9A-123" give "S-9A-123_nickName" and
                                    // "S-9A-123_nickNameColor". The colour saved is the spinner's
                                    // selected entry.
                                    preferences.putString(detail.getType() + "-" + detail.getAccountKey() + "_nickName", nickname);
                                    preferences.putString(detail.getType() + "-" + detail.getAccountKey() + "_nickNameColor", colorChoices[colorSpinner.getSelectedItemPosition()]);

                                    detail.setDisplayAccName(nickname);
                                    ((TextView) rootView.findViewWithTag(detail.getAccountKey())).setText(nickname);
                                    ((TextView) rootView.findViewWithTag(detail.getAccountKey())).setTextColor(Color.parseColor(colorSpinner.getSelectedItem().toString()));

                                    dialog.dismiss();
                                }
                            }
                        },
                        AppConfigHelper.getMessages(activity).getProperty("CANCEL", ""),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the static flag on cancel lets the next editor start as
                                // valid.
                                nicknameInvalid = false;
                                dialog.dismiss();
                            }
                        },
                        false
                );
                dialog.setAutoDismiss(false);
                dialog.show();
            }
        }
    };

    /**
     * Certificate download. SKIS first turns off the security helper's enabled flag and downloads
     * at once, CHS downloads at once, and every other type confirms first. GCSC gets its own
     * confirmation text.
     */
    private void startCaDownload() {
        String message = ACCInfo.getMessage("CA_DL_FORWARD_W");
        if (accInfo.getCAType().equals("GCSC")) {
            message = ACCInfo.getMessage("CA_DL_FORWARD_W_GCSC");
        }
        if (accInfo.getCAType().equals("SKIS")) {
            tpLibAdapter.getSecurityHelper().enabled = false;
            tpLibAdapter.getSecurityHelper().requestCertDownload(tpLibAdapter, userInfo.getDecodedId(), userInfo.getMp(), userInfo.getKey(), accInfo.getCAType());
        } else if (accountType.equals("CHS")) {
            tpLibAdapter.getSecurityHelper().requestCertDownload(tpLibAdapter, userInfo.getDecodedId(), userInfo.getMp(), userInfo.getKey(), accInfo.getCAType());
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(ACCInfo.getMessage("CA_DL_FORWARD_TITLE"))
                    .setMessage(message)
                    .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tpLibAdapter.getSecurityHelper().requestCertDownload(tpLibAdapter, userInfo.getDecodedId(), userInfo.getMp(), userInfo.getKey(), accInfo.getCAType());
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds a yyyyMMdd string from the picker values, adding 1 to the zero-based month. For
     * example, month 0 and day 7 give "01" and "07", appended after the four-digit year.
     */
    private void updateBirthdayText() {
        String year = pickedYear + "";
        String month = (pickedMonth + 1 < 10) ? "0" + (pickedMonth + 1) : ((pickedMonth + 1) + "");
        String day = pickedDay < 10 ? "0" + pickedDay : pickedDay + "";
        birthdayInput.setText(year + month + day);
    }

    /**
     * Password prompt for a SKIS download. The password is stored on the current user as CaMp and
     * sent with a W9904 request, and onData checks that reply's check code.
     */
    private void showApplyPasswordDialog() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        DisplayUtil.fitText(messageView, ACCInfo.getMessage("CA_DIALOG_PW_TITLE"), (int) DisplayUtil.getScreenWidth(activity), DisplayUtil.getScaledSize(activity, 20));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.leftMargin = 8;
        textParams.rightMargin = 8;
        linearLayout.addView(messageView, textParams);
        final EditText passwordInput = new EditText(activity);
        passwordInput.setSingleLine();
        // 129 is TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD.
        passwordInput.setInputType(129);
        if (accInfo.isPasswordMask()) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (accInfo.getCAType().equals("SKIS") && accInfo.isPwKeyLimit()) {
            passwordInput.setKeyListener(PrefStore.getPasswordKeyListener());
        }
        // The input width is a raw layout value from the screen width: 240 above 320, 120 below
        // 320, and 160 at exactly 320.
        int inputWidth;
        if (DisplayUtil.getScreenWidth(activity) > 320.0F) {
            inputWidth = 240;
        } else if (DisplayUtil.getScreenWidth(activity) < 320.0F) {
            inputWidth = 120;
        } else {
            inputWidth = 160;
        }
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(inputWidth, -2);
        inputParams.leftMargin = 8;
        inputParams.rightMargin = 8;
        linearLayout.addView(passwordInput, inputParams);
        new AlertDialog.Builder(activity)
                .setTitle("\u7533\u8acb\u6191\u8b49")
                .setView(linearLayout)
                .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = passwordInput.getText().toString().trim();
                        // The checks run in order: the field is non-empty, SKIS passwords are 6 to
                        // 10 characters, then the configured range. Only input that passes all
                        // three is sent.
                        if (password.length() == 0) {
                            showMessage(ACCInfo.getMessage("CA_DL_PWD_W"));
                        } else if (accInfo.getCAType().equals("SKIS") && ((password.length() < 6 || password.length() > 10))) {
                            showMessage(ACCInfo.getMessage("CA_DL_PWD_LIMIT"));
                        } else if ((accInfo.isCaPwdLengthLimit()) && ((password.length() < accInfo.getCaPwdMinLength() || (password.length() > accInfo.getCaPwdMaxLength())))) {
                            String min = accInfo.getCaPwdMinLength() == 0 ? "" : String.valueOf(accInfo.getCaPwdMinLength());
                            String max = accInfo.getCaPwdMaxLength() == 0 ? "" : String.valueOf(accInfo.getCaPwdMaxLength());
                            showMessage(ACCInfo.getFormattedMessage("CA_DL_PWD_LIMIT2", min, max));
                        } else {
                            UserGroup.getInstance().getCurrentUser().setCaMp(password);
                            // The SN for W9904 is "G:" plus accountType, unlike the CA-type-based
                            // SN used by the status queries.
                            String requestBody = TradeRequestBuilder.buildW9904Request(UserGroup.getInstance().getCurrentUser(), CommonInfo.getClientSn(), "G:" + accountType, DeviceConfig.phoneImei, CommonInfo.timeMargin);
                            tpLibAdapter.telegramSender.onResult(CaManageFragment.this, requestBody);
                        }
                    }
                })
                .setNegativeButton(ACCInfo.getMessage("CANCEL"), null)
                .show();
    }

    /**
     * Fills the stock, futures, gold, option and fund sections, then the type 7 list. An empty or
     * null list appends the placeholder text to that category's buffer and hides the section (8 is
     * View.GONE). Otherwise the placeholder view is hidden and one row is added per account.
     */
    private void populateAccountDetails() {
        // 處理證券帳戶
        if (userInfo.getStockAccounts() == null || userInfo.getStockAccounts().size() < 1) {
            stockDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
            rootView.findViewById(ViewIds.Layout_Personal_SO).setVisibility(8);
        } else {
            rootView.findViewById(ViewIds.TV_O_DETAIL).setVisibility(8);
            List<UserDetailInfo> stockAccounts = userInfo.getStockAccounts();
            LinearLayout stockAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.stock_account_detail);

            for (UserDetailInfo stockAccount : stockAccounts) {
                // Only stock rows pass isVIPConnect, so only they can get the " (VIP)" suffix and
                // lose the nickname tag.
                stockAccountContainer.addView(createAccountRow(stockAccount, accInfo.isVIPConnect()));
            }
            View stockHiddenTextView = rootView.findViewById(ViewIds.SO_hiden_text);
            // The hidden-account hint uses the same condition that decides whether
            // createAccountRow adds a checkbox. The fund section has no such hint.
            if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
                if (stockHiddenTextView != null) {
                    stockHiddenTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (stockHiddenTextView != null) {
                    stockHiddenTextView.setVisibility(View.GONE);
                }
            }
        }

        if (userInfo.getFuturesAccounts() == null || userInfo.getFuturesAccounts().size() < 1) {
            foDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
            rootView.findViewById(ViewIds.Layout_Personal_FO).setVisibility(8);
        } else {
            rootView.findViewById(ViewIds.TV_FO_DETAIL).setVisibility(8);
            List<UserDetailInfo> foAccounts = userInfo.getFuturesAccounts();
            LinearLayout foAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.fo_account_detail);

            for (UserDetailInfo foAccount : foAccounts) {
                foAccountContainer.addView(createAccountRow(foAccount, false));
            }
            View foHiddenTextView = rootView.findViewById(ViewIds.FO_hiden_text);
            if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
                if (foHiddenTextView != null) {
                    foHiddenTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (foHiddenTextView != null) {
                    foHiddenTextView.setVisibility(View.GONE);
                }
            }
        }

        if (userInfo.getGoldAccounts() == null || userInfo.getGoldAccounts().size() < 1) {
            goDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
            rootView.findViewById(ViewIds.Layout_Personal_GO).setVisibility(8);
        } else {
            rootView.findViewById(ViewIds.TV_GO_DETAIL).setVisibility(8);
            List<UserDetailInfo> goAccounts = userInfo.getGoldAccounts();
            LinearLayout goAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.go_account_detail);

            for (UserDetailInfo goAccount : goAccounts) {
                goAccountContainer.addView(createAccountRow(goAccount, false));
            }
            View goHiddenTextView = rootView.findViewById(ViewIds.GO_hiden_text);
            if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
                if (goHiddenTextView != null) {
                    goHiddenTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (goHiddenTextView != null) {
                    goHiddenTextView.setVisibility(View.GONE);
                }
            }
        }

        if (userInfo.getOptionAccounts() == null || userInfo.getOptionAccounts().size() < 1) {
            eoDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
            rootView.findViewById(ViewIds.Layout_Personal_EO).setVisibility(8);
        } else {
            rootView.findViewById(ViewIds.TV_EO_DETAIL).setVisibility(8);
            List<UserDetailInfo> eoAccounts = userInfo.getOptionAccounts();
            LinearLayout eoAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.eo_account_detail);

            for (UserDetailInfo eoAccount : eoAccounts) {
                eoAccountContainer.addView(createAccountRow(eoAccount, false));
            }
            View eoHiddenTextView = rootView.findViewById(ViewIds.EO_hiden_text);
            if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
                if (eoHiddenTextView != null) {
                    eoHiddenTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (eoHiddenTextView != null) {
                    eoHiddenTextView.setVisibility(View.GONE);
                }
            }
        }

        if (userInfo.getFundAccounts() == null || userInfo.getFundAccounts().size() < 1) {
            ioDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
            rootView.findViewById(ViewIds.Layout_Personal_IO).setVisibility(8);
        } else {
            rootView.findViewById(ViewIds.TV_IO_DETAIL).setVisibility(8);
            List<UserDetailInfo> fundAccounts = userInfo.getFundAccounts();
            LinearLayout fundAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.io_account_detail);

            for (UserDetailInfo fundAccount : fundAccounts) {
                fundAccountContainer.addView(createAccountRow(fundAccount, false));
            }
        }

        // isEmpty is called without a null check, so getAccountList(7) must return a list, which
        // may be empty.
        List<UserDetailInfo> toAccounts = userInfo.getAccountList(7);
        if (!toAccounts.isEmpty()) {
            rootView.findViewById(ViewIds.Layout_Personal_TO).setVisibility(View.VISIBLE);
            rootView.findViewById(ViewIds.TV_TO_DETAIL).setVisibility(8);
            LinearLayout toAccountContainer = (LinearLayout) rootView.findViewById(ViewIds.to_account_detail);

            for (UserDetailInfo toAccount : toAccounts) {
                toAccountContainer.addView(createAccountRow(toAccount, false));
            }
            View toHiddenTextView = rootView.findViewById(ViewIds.TO_hiden_text);
            if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
                if (toHiddenTextView != null) {
                    toHiddenTextView.setVisibility(View.VISIBLE);
                }
            } else {
                if (toHiddenTextView != null) {
                    toHiddenTextView.setVisibility(View.GONE);
                }
            }
        }

        // TCS always hides the gold and option sections, even when those lists were just filled.
        if (accountType.equals("TCS")) {
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_Personal_GO)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_Personal_EO)).setVisibility(View.GONE);
        }
    }

    /**
     * True only when the device holds a certificate for the current user, the first user has a CA
     * code, and that code equals the stored certificate serial after leading '0's are stripped and
     * both are upper-cased. For example, "00ab12" matches "AB12".
     */
    private boolean isIdentityMatched() {
        UserGroup userGroup = UserGroup.getInstance();
        if (app.util.CertHelper.hasCertificate(activity, accountType, userGroup.getCurrentUser().getDecodedId())) {
            UserInfo userInfo = userGroup.getUser(0);
            if (!userInfo.getCaCode().equals("")) {
                String currentCertSerial = PrefStore.trimLeadingChar(CertSignFacade.getCertSerial(activity, accountType,
                        userGroup.getCurrentUser().getDecodedId()), '0').toUpperCase();

                String storedCertSerial = PrefStore.trimLeadingChar(userInfo.getCaCode(), '0').toUpperCase();
                if (!storedCertSerial.equals(currentCertSerial)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Counts characters in the 0x4e00–0x9fbb range and all other characters separately, and stops
     * at the first count over its limit. Eleven such characters fail, while ten of them plus
     * twenty letters or digits pass.
     */
    private boolean validateNicknameLength(String nickname, TextInputLayout tList) {
        int charLength = 0;
        int numLength = 0;
        int totalLength = nickname.length();
        boolean validate = true;
        for (int i = 0; i < totalLength; i++) {
            if (nickname.charAt(i) >= 0x4e00 && nickname.charAt(i) <= 0x9fbb) {
                charLength++;
            } else {
                numLength++;
            }

            if (charLength > maxChineseLength) {
                validate = false;
                break;
            }
            if (numLength > maxAsciiLength) {
                validate = false;
                break;
            }
        }
        return validate;
    }

    /**
     * CBS adjustments after bindCaButtons. With a certificate present, delete gets a direct
     * confirm-and-delete listener that skips the birthday path, and apply is disabled. The update
     * button is enabled once any value is stored under accountType + id + "_CADATE", for example
     * "CBSA123_CADATE".
     */
    private void updateButtonsForCbs() {
        boolean certAvailable = CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId());
        if (certAvailable) {
            caDeleteButton.setEnabled(true);
            // This listener lasts only until the next bindCaButtons. onCompleted rebinds the
            // default listener and does not call this method again.
            caDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(activity)
                            .setTitle("\u884c\u52d5\u4e0b\u55ae\u6191\u8b49\u522a\u9664")
                            .setMessage("\u8acb\u78ba\u8a8d\u662f\u5426\u8981\u522a\u9664\u6b64\u624b\u6a5f\u4e0a\u7684\u6191\u8b49?")
                            .setPositiveButton(layoutProps.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    CertificateUtils.deleteCert(activity, accountType, UserGroup.getInstance().getCurrentUser().getDecodedId());
                                    Toast.makeText(activity, "\u6191\u8b49\u5df2\u522a\u9664!!", Toast.LENGTH_LONG).show();
                                    onCompleted();
                                }
                            })
                            .setNegativeButton(layoutProps.getProperty("CANCEL"), null)
                            .show();
                }
            });
        } else {
            caDeleteButton.setEnabled(false);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_DEL) != null) {
            rootView.findViewById(ViewIds.Layout_CA_DEL).setVisibility(View.VISIBLE);
        }
        if (certAvailable) {
            caOrderButton.setEnabled(false);
        }
        // In genkey mode a server status query follows. Its reply can override the states set
        // here.
        if (accInfo.isGenkeyMode) {
            actionHandler.sendEmptyMessage(3);
        }
        if (PrefStore.getValue(activity, accountType + userInfo.getDecodedId() + "_CADATE", true) != null) {
            caUpdateButton.setEnabled(true);
        }
    }

    /**
     * HOS adjustments. The default delete listener is kept, and the open section is hidden. A
     * status query is sent only when no certificate is stored, because requestCaStatus would
     * otherwise set the buttons locally.
     */
    private void updateButtonsForHos() {
        boolean certAvailable = CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId());
        if (certAvailable) {
            caDeleteButton.setEnabled(true);
        } else {
            caDeleteButton.setEnabled(false);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_DEL) != null) {
            rootView.findViewById(ViewIds.Layout_CA_DEL).setVisibility(View.VISIBLE);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_OPEN) != null) {
            rootView.findViewById(ViewIds.Layout_CA_OPEN).setVisibility(View.GONE);
        }
        if (certAvailable) {
            caOrderButton.setEnabled(false);
        } else if (accInfo.isGenkeyMode) {
            actionHandler.sendEmptyMessage(3);
        }

        if (PrefStore.getValue(activity, accountType + userInfo.getDecodedId() + "_CADATE", true) != null) {
            caUpdateButton.setEnabled(true);
        }
    }

    /**
     * YTS adjustments. Apply stays enabled whether or not a certificate exists, and the update and
     * open sections are hidden. Delete gets the same direct listener as CBS.
     */
    private void updateButtonsForYts() {
        if (CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId())) {
            caDeleteButton.setEnabled(true);
            caDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view3) {
                    new AlertDialog.Builder(activity)
                            .setTitle("\u884c\u52d5\u4e0b\u55ae\u6191\u8b49\u522a\u9664")
                            .setMessage("\u8acb\u78ba\u8a8d\u662f\u5426\u8981\u522a\u9664\u6b64\u624b\u6a5f\u4e0a\u7684\u6191\u8b49?")
                            .setPositiveButton(layoutProps.getProperty("CONFIRM"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface2, int which) {
                                    dialogInterface2.dismiss();
                                    CertificateUtils.deleteCert(activity, accountType, UserGroup.getInstance().getCurrentUser().getDecodedId());
                                    Toast.makeText(activity, "\u6191\u8b49\u5df2\u522a\u9664!!", Toast.LENGTH_LONG).show();
                                    onCompleted();
                                }
                            })
                            .setNegativeButton(layoutProps.getProperty("CANCEL"), null)
                            .show();
                }
            });
        } else {
            caDeleteButton.setEnabled(false);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_DEL) != null) {
            rootView.findViewById(ViewIds.Layout_CA_DEL).setVisibility(View.VISIBLE);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_UPDATE) != null) {
            rootView.findViewById(ViewIds.Layout_CA_UPDATE).setVisibility(View.GONE);
        }
        if (rootView.findViewById(ViewIds.Layout_CA_OPEN) != null) {
            rootView.findViewById(ViewIds.Layout_CA_OPEN).setVisibility(View.GONE);
        }
        caOrderButton.setEnabled(true);
    }

    /**
     * Builds the nickname editor without showing it; actionHandler message 7 shows it. The field
     * starts with the saved nickname or "bid-ac", and the spinner starts on the account's current
     * colour.
     */
    protected void showNicknameEditor(UserDetailInfo detail) {
        dialogView = activity.getLayoutInflater().inflate(LayoutIds.add_nickname_to_account, null);

        final TextInputLayout textInputLayout = (TextInputLayout) dialogView.findViewById(ViewIds.textInput);
        // The same red is used for every listed state, so the error text stays red whatever state
        // the layout is in.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed

        };

        int[] colors = new int[]{
                Color.RED,
                Color.RED,
                Color.RED,
                Color.RED
        };
        ColorStateList myList = new ColorStateList(states, colors);
        textInputLayout.setErrorTextColor(myList);

        int colorPosition = 0;
        nicknameInput = (EditText) dialogView.findViewById(ViewIds.edittext_nickname);
        if (TextUtils.isEmpty(detail.loadNickName())) {
            nicknameInput.setText(detail.getBid() + "-" + detail.getAc());
        } else {
            nicknameInput.setText(detail.loadNickName());
        }
        String key = detail.getAccountKey();
        String defaultColor = HashUtil.getAccountColor(activity, key, detail.getType());
        nicknameInput.setTextColor(Color.parseColor(defaultColor));
        nicknameInput.setSelection(nicknameInput.getText().toString().length());
        // The watcher is added after the initial setText, so the prefilled name is checked only
        // once it is edited. The 40-byte limit runs in super first, and the rule checks then look
        // at the resulting text.
        nicknameInput.addTextChangedListener(new ByteLengthLimitWatcher(40) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                // Any of @, :, ; or = marks the name invalid. An empty name and a length over the
                // limits do the same. Invalid text turns white, and a valid name takes the
                // selected colour again.
                if (nicknameInput.getText().toString().indexOf("@") != -1 ||
                        nicknameInput.getText().toString().indexOf(":") != -1 ||
                        nicknameInput.getText().toString().indexOf(";") != -1 ||
                        nicknameInput.getText().toString().indexOf("=") != -1) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(AppConfigHelper.getMessages(activity).getProperty("DONOT_USE_LIMIT_WORD", "\u8acb\u52ff\u4f7f\u7528\u7279\u6b8a\u5b57\u5143"));
                    nicknameInvalid = true;
                    nicknameInput.setTextColor(Color.WHITE);
                } else {
                    if (nicknameInput.getText().toString().equals("")) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError("\u5e33\u865f\u540d\u7a31\u4e0d\u53ef\u70ba\u7a7a");
                        nicknameInvalid = true;
                        nicknameInput.setTextColor(Color.WHITE);
                    } else {
                        if (!validateNicknameLength(nicknameInput.getText().toString(), textInputLayout)) {
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError("\u6700\u591a\u8f38\u516510\u500b\u5b57\u53ca20\u500b\u82f1\u6578\u5b57");
                            nicknameInvalid = true;
                            nicknameInput.setTextColor(Color.WHITE);
                        } else {
                            textInputLayout.setErrorEnabled(false);
                            nicknameInvalid = false;
                            nicknameInput.setTextColor(Color.parseColor(colorChoices[colorSpinner.getSelectedItemPosition()]));
                        }
                    }
                }
            }
        });
        // Every entry is passed to Color.parseColor, both in the watcher and in the adapter, so
        // every configured colour must be a string parseColor accepts.
        colorChoices = accInfo.getCustomDisplayAccNameColors();
        // Both the closed view and the dropdown rows show a swatch, a blank TextView whose
        // background is the colour at that position.
        ArrayAdapter<String> colorChoicesAdapter = new ArrayAdapter<String>(activity, LayoutIds.color_select_spinner_layout, colorChoices) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    view = inflater.inflate(LayoutIds.color_select_spinner_item, null);
                }
                TextView color = (TextView) view.findViewById(ViewIds.sp_drop_text);
                color.setText("");
                color.setBackgroundColor(Color.parseColor(colorChoices[position]));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    view = inflater.inflate(LayoutIds.color_select_spinner_layout, null);
                }
                TextView color = (TextView) view.findViewById(ViewIds.spinner_item_text);
                color.setText("");
                color.setBackgroundColor(Color.parseColor(colorChoices[position]));
                return view;
            }
        };

        colorChoicesAdapter.setDropDownViewResource(LayoutIds.color_select_spinner_item);
        colorSpinner = (Spinner) dialogView.findViewById(ViewIds.color_select_spinner);
        colorSpinner.setAdapter(colorChoicesAdapter);
        // The spinner starts on the first entry equal to the account's default colour, or on entry
        // 0 when none matches.
        for (int i = 0; i < colorChoices.length; i++) {
            if (colorChoices[i].equals(defaultColor)) {
                colorPosition = i;
                break;
            }
        }
        colorSpinner.setSelection(colorPosition);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                nicknameInput.setTextColor(Color.parseColor(colorChoices[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final TextView accName = (TextView) dialogView.findViewById(ViewIds.textview_accName);
        accName.setText(detail.getBid() + "-" + detail.getAc());
        ((Button) dialogView.findViewById(ViewIds.btn_reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nicknameInput.setText(accName.getText().toString());
                nicknameInput.setSelection(accName.getText().toString().length());
            }
        });
    }

    /**
     * Formats a 14-digit yyyyMMddHHmmss string as yyyy/MM/dd HH:mm:ss. For example,
     * "12345678901234" becomes "1234/56/78 90:12:34". Any other length is returned unchanged.
     */
    protected String formatDateTime(String dateTime) {
        if (dateTime.length() == 14) {
            return dateTime.substring(0, 4) + "/" + dateTime.substring(4, 6) + "/" + dateTime.substring(6, 8) + " " + dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12) + ":" + dateTime.substring(12);
        }
        return dateTime;
    }

    /**
     * Refresh used after every certificate flow. It rebuilds the detail text and rebinds the
     * buttons, which resets them to disabled, then queries status in genkey mode except for YTS,
     * HOS and CTY. YTS and HOS then reapply their own states.
     */
    @Override
    public void onCompleted() {
        buildCaDetailText();
        app.util.CertHelper.getCaProvider(activity, accInfo.getBrokerId(), userInfo.getDecodedId());
        bindCaButtons();
        if ((accInfo.isGenkeyMode) && (!accInfo.getCAType().equals("YTS")) && (!accInfo.getCAType().equals("HOS")) && (!accInfo.getCAType().equals("CTY"))) {
            actionHandler.sendEmptyMessage(3);
        }
        if (accInfo.getCAType().equals("YTS")) {
            updateButtonsForYts();
        }
        if (accInfo.getCAType().equals("HOS")) {
            updateButtonsForHos();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "user", which onCreate reads back after trying "parcelableUserInfo".
        outState.putSerializable("user", userInfo);
    }

    /**
     * Deletes the current user's certificate. With birthdayRequired set, a birthday that differs
     * from the stored one stops the delete with a dialog. The finally block shows the result toast
     * and refreshes whether the delete succeeded or threw.
     */
    protected void deleteCaCertificate(String birthday) {
        UserGroup userGroup = UserGroup.getInstance();
        UserInfo userInfo1 = userGroup.getCurrentUser();
        if ((birthdayRequired) && (!birthday.equals(userInfo1.getBirthday()))) {
            new AlertDialog.Builder(activity)
                    .setTitle("\u63d0\u793a")
                    .setMessage("\u8cc7\u8a0a\u932f\u8aa4\uff0c\u5c07\u4e0d\u6703\u522a\u9664\u6191\u8b49!")
                    .setNegativeButton("\u78ba  \u8a8d", null)
                    .show();
            return;
        }
        String str = "\u6191\u8b49\u522a\u9664\u5931\u6557!!";
        try {
            // The "_FTIME" record (the broker's, which the login's saveFtimeRecord reads) is
            // replaced with the current server time before the certificate is deleted.
            String str2 = accInfo.getBrokerCode().toUpperCase() + "_" + userInfo.getDecodedId() + "_FTIME";
            FileStorage.deleteFileOptionalEncrypt(activity, str2, true);
            byte[] firstTime = PrefStore.toBytes(PrefStore.formatTime(AppConfigHelper.getServerTime()));
            FileStorage.saveFileWithConfig(activity, str2, firstTime);

            CertificateUtils.deleteCert(activity, accountType, userInfo1.getDecodedId());
            // The cached CA password on the user is cleared so a later flow cannot reuse it.
            userInfo1.setCaMp("");
            str = "\u6191\u8b49\u5df2\u522a\u9664!!";
        } catch (Exception error) {
        } finally {
            Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
            onCompleted();
        }
    }

    /**
     * Subclass hooks returning null here. The apply pair configures the CHCA handler, the update
     * pair configures pkcsHandler, and the order pair configures the TWCA apply and renew orders.
     * Null selects the matching no-op or refresh class above.
     */
    protected ICAOrder.OrderCallback createApplyCallback() {
        return null;
    }

    protected ICAOrder.StatusCallback createApplyListener() {
        return null;
    }

    protected ICAOrder.OrderCallback createUpdateCallback() {
        return null;
    }

    protected ICAOrder.StatusCallback createUpdateListener() {
        return null;
    }

    protected ICAOrder.OrderCallback createOrderCallback() {
        return null;
    }

    protected ICAOrder.StatusCallback createOrderListener() {
        return null;
    }

    /**
     * A record named "p" with count 0 sends a status query in genkey mode, except for YTS.
     */
    @Override
    protected void onEventReceived(Record e) {
        if ((e.name.equals("p")) && (e.count == 0)) {
            if ((!accountType.equals("YTS")) && (accInfo.isGenkeyMode)) {
                actionHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Snapshot of the stored certificate data for accountType and the decoded id. requestCaStatus
     * sends its uid, csr, serial, commonName and expirationDate in the FSCA check. TSS without a
     * custom CA takes its subject and serial from CertSignFacade instead.
     */
    protected CertificateInfo buildOrderRequest() {
        CertificateInfo request = new CertificateInfo();
        request.reset();
        request.pid = accountType;
        request.uid = userInfo.getDecodedId();
        request.commonName = CertHelper.getCn(activity, accountType, userInfo.getDecodedId());
        request.password = CertHelper.getPasswordValue(activity, accountType, userInfo.getDecodedId());
        request.expirationDate = CertificateUtils.getCertExpireDate(activity, accountType, userInfo.getDecodedId());
        request.serial = CertHelper.getSerialNumber(activity, accountType, userInfo.getDecodedId());
        request.privateKey = CertHelper.getKeyBytes(activity, accountType, userInfo.getDecodedId());
        request.csr = CertHelper.getCsr(activity, accountType, userInfo.getDecodedId());
        request.rsaKey = CertHelper.getRsaKey(activity, accountType, userInfo.getDecodedId());
        request.cert = CertHelper.getCert(activity, accountType, userInfo.getDecodedId());
        request.ou = CertHelper.getOu(activity, accountType, userInfo.getDecodedId());
        request.pfx = CertHelper.getPfx(activity, accountType, userInfo.getDecodedId());
        request.type = CertHelper.getCertType(activity, accountType, userInfo.getDecodedId());
        request.status = CertHelper.getCaType(activity, accountType, userInfo.getDecodedId());
        if ((accInfo.getCAType().equals("TSS")) && (!accInfo.isCustomCa())) {
            new CertSignFacade();
            request.commonName = CertSignFacade.getCertSubject(activity, accountType, userInfo.getDecodedId());
            request.serial = CertSignFacade.getCertSerial(activity, accountType, userInfo.getDecodedId());
        }
        return request;
    }

    /**
     * One account row: a hide checkbox when hiding is allowed, the name text, and an edit icon
     * when custom names are on. Rows whose hidden flag is "Y" start red and checked.
     */
    protected View createAccountRow(final UserDetailInfo detail, boolean isGold) {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.weight = 1F;
        ViewGroup layout = (ViewGroup) inflater.inflate(LayoutIds.account_detail_row, null);
        CheckBox checkbox = new CheckBox(activity);
        final TextView detailText = new TextView(activity);
        detailText.setPadding(5, 0, 0, 0);
        if (detail.getHidden().equals("Y")) {
            detailText.setTextColor(Color.RED);
            checkbox.setChecked(true);
        } else {
            detailText.setTextColor(Color.WHITE);
            checkbox.setChecked(false);
        }

        detailText.setTextSize(2, 18);

        // Despite its name, this flag only adds the " (VIP)" suffix. It also skips the account-key
        // tag and the custom colour.
        if (isGold) {
            detailText.setText(detail.getShowName(userInfo.getDisplayName()) + " (VIP)");
        } else {
            detailText.setText(detail.getShowName(userInfo.getDisplayName()));
            detailText.setTag(detail.getAccountKey());
            if (accInfo.isCustomDisplayAccName()) {
                String color = HashUtil.getAccountColor(activity, detail.getAccountKey(), detail.getType());
                detailText.setTextColor(Color.parseColor(color));
            }
        }
        AccountFilterHelper.applyCustomFont(activity, detailText);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserGroup userGroup = UserGroup.getInstance();
                // Unhiding is always allowed. Hiding is allowed only when isAccountHideable finds
                // at least two visible accounts of that type; otherwise the checkbox is unticked
                // again and a message explains why.
                if (detail.getHidden().equals("Y")) {
                    saveHiddenAccount(false, detail.getType(), detail.getBid(), detail.getAc());
                    detail.setHidden("N");
                    detailText.setTextColor(Color.WHITE);
                } else {
                    if (isAccountHideable(detail.getType())) {
                        saveHiddenAccount(true, detail.getType(), detail.getBid(), detail.getAc());
                        detail.setHidden("Y");
                        userGroup.setUserInfoForDetail(userGroup.findDetailByName(null, detail.getType()));
                        detailText.setTextColor(Color.RED);
                    } else {
                        ((CheckBox) v).setChecked(false);
                        showMessage(layoutProps.getProperty("CAN_NOT_HIDDEN", "\u53ef\u4f7f\u7528\u5e33\u865f\u53ea\u5269\u4e00\u7d44,\u4e0d\u53ef\u518d\u96b1\u85cf!"));
                    }
                }
                detailText.postInvalidate();
            }
        });

        if (accInfo.isAllowHideAccount() || (!accInfo.isTwcaGenkey() && !accInfo.isHideAccountDisabled())) {
            layout.addView(checkbox);
        }
        layout.addView(detailText, textParams);
        if (accInfo.isCustomDisplayAccName()) {
            ImageView icon = new ImageView(activity);
            icon.setBackgroundResource(DrawableRes.btn_edit);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit icon does nothing while TradeUtility.isAvailable() returns true.
                    if (TradeUtility.isAvailable()) return;
                    // Building the editor must come before message 7, because the handler shows
                    // the dialogView and reads the fields built here.
                    showNicknameEditor(detail);
                    actionHandler.sendMessage(actionHandler.obtainMessage(7, detail));
                }
            });
            layout.addView(icon, new LinearLayout.LayoutParams(-2, -2));
        }
        return layout;
    }

    /**
     * True when a first user exists and is not the same as this fragment's user.
     */
    protected Boolean hasOtherAccount() {
        UserInfo firstUser = UserGroup.getInstance().getUser(0);
        return !(firstUser == null || firstUser.isSameAs(userInfo));
    }


    /**
     * Empty hook for subclasses. Messages 4 and 5 and the SKIS branch of the get-certificate
     * button call it.
     */
    protected void onRefreshRequested() {
    }

    /**
     * Keeps a comma-terminated list of type+bid+ac entries under accountType + the first user's id
     * + "AccountHidden". For example, hiding S/9A/123 turns "F1X2," into "F1X2,S9A123,". Unhiding
     * removes the first occurrence together with the comma after it.
     */
    protected void saveHiddenAccount(boolean isHidden, String type, String bid, String ac) {
        StringBuffer sb = new StringBuffer();
        String uid = UserGroup.getInstance().getUser(0).getDecodedId();
        byte[] hidden = CertificateUtils.readData(activity, accountType + uid + "AccountHidden");
        if (true == isHidden) {
            if (null != hidden) {
                sb.append(PrefStore.toText(hidden));
            }

            sb.append(type);
            sb.append(bid);
            sb.append(ac);
            sb.append(",");
        } else {
            sb.append(PrefStore.toText(hidden));
            String removeData = type;
            removeData += bid;
            removeData += ac;

            int start = sb.indexOf(removeData);
            if (start > -1) {
                sb.delete(start, start + removeData.length() + 1);
            }
        }
        app.util.CertificateUtils.saveCertData(activity, accountType + uid + "AccountHidden", PrefStore.toBytes(sb.toString()));
    }

    /**
     * Asks for the certificate status with a loading indicator showing. TWCA sends a TWCA check
     * built from the stored serial, OU and expiry, except HOS with a stored certificate, which
     * sets buttons locally. CHCA builds a fresh handler and lets it check. Other types send an
     * FSCA check from buildOrderRequest.
     */
    protected void requestCaStatus() {
        function.showLoading();
        tpLibAdapter.loginHelper.setLoginTarget(userInfo);
        accInfo = ACCInfo.getInstance();
        if (ACCInfo.getInstance().isTWCA()) {
            String cn = CertificateUtils.getCertSerialNumber(activity, accountType, userInfo.getDecodedId());
            String ou = app.util.CertHelper.getOu(activity, accountType, userInfo.getDecodedId());
            String expDate = CertificateUtils.getCertExpireDate(activity, accountType, userInfo.getDecodedId());
            if ((accInfo.getCAType().equals("HOS"))
                    && (CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId()))) {
                // The HOS case sends no request. It disables apply and update, enables update
                // again if a _CADATE value is stored, and enables delete.
                caOrderButton.setEnabled(false);
                caUpdateButton.setEnabled(false);
                PrefStore.getValue(activity, accountType + userInfo.getDecodedId() + "_CADATE", true);
                if (PrefStore.getValue(activity, accountType + userInfo.getDecodedId() + "_CADATE", true) != null) {
                    caUpdateButton.setEnabled(true);
                }
                caDeleteButton.setEnabled(true);
            } else {
                String requestBody = TradeRequestBuilder.buildTwcaCheckRequest(userInfo.getDecodedId(), cn, ou, expDate, "G:" + accInfo.getCAType() + CommonInfo.getSessionId(), ACCInfo.getInstance().getCaParam(), DeviceConfig.phoneImei, CommonInfo.timeMargin, userInfo.getKey());
                tpLibAdapter.telegramSender.onResult(this, requestBody);
            }
        } else {
            if (ACCInfo.getInstance().isCHCA()) {
                twcaHandler = new CaOrderHandler(tpLibAdapter.telegramSender, userInfo, caRequestParams);
                twcaHandler.setOrderListener(createApplyCallback() != null ? createApplyCallback() : new DefaultOrderCallback());
                twcaHandler.setStatusHandler(createApplyListener() != null ? createApplyListener() : new DefaultOrderListener());
                // Every finished CHCA action refreshes the screen. Events tagged CHCACHK only
                // close the progress dialog, and all other events are shown to the user.
                twcaHandler.setListener(new CaOrderHandler.CaResultListener() {
                    @Override
                    public void onCaMessage(String msg) {
                        onCompleted();
                    }

                    @Override
                    public void onCaApplyDone() {
                        onCompleted();
                    }

                    @Override
                    public void onCaRenewDone() {
                        onCompleted();
                    }

                    @Override
                    public void onCaCheckResult(String event, String id, String info) {
                        if (event.equals("CHCACHK")) {
                            function.dismissProgress();
                        } else {
                            showMessage(event + "(" + id + ")" + info);
                        }
                    }

                    @Override
                    public void onCaError(String event, String info) {
                        if (event.equals("CHCACHK")) {
                            function.dismissProgress();
                        } else {
                            showMessage(info);
                        }
                    }

                    // The CHCA simple status is wrapped in a TPTelegramData that has only CHT_CODE
                    // and CHT_SIMPLE_STATUS set, and is sent as message 2. It therefore goes
                    // through the same handleCaResponse path as a server reply.
                    @Override
                    public void onCaSimpleStatus(String code, String message) {
                        caCode = code;
                        Message msg = new Message();
                        TPTelegramData data = new TPTelegramData();
                        data.CHT_CODE = code;
                        data.CHT_SIMPLE_STATUS = message;
                        msg.what = 2;
                        msg.obj = data;
                        actionHandler.sendMessage(msg);
                    }
                });
                twcaHandler.errorShown = false;
                twcaHandler.checkCaData();
            } else {
                if (!accInfo.getCAType().equals("TSS") || accInfo.isCustomCa()) {
                    // CTY without a custom CA sends no FSCA check. The applier takes over the
                    // apply and update buttons, starting both disabled, and reports through
                    // caCallback.
                    if ((accInfo.getCAType().equals("CTY")) && (!accInfo.isCustomCa())) {
                        pkcsSecondaryHandler = new CertificateApplier(tpLibAdapter.telegramSender, userInfo,
                                caRequestParams);
                        pkcsSecondaryHandler.setStateListener(caCallback);
                        Button[] buttons = new Button[]{caOrderButton, caUpdateButton};
                        pkcsSecondaryHandler.setButtons(buttons, new boolean[]{false, false});
                        return;
                    }
                    pkcsHandler = new CertificateOrder(tpLibAdapter.telegramSender, this, userInfo,
                            caRequestParams);
                    pkcsHandler.setOrderCallback(createUpdateCallback() != null ? createUpdateCallback() : new FallbackOrderCallback());
                    pkcsHandler.setOrderInterceptor(createUpdateListener() != null ? createUpdateListener() : new FallbackOrderListener());
                    pkcsHandler.setRefreshListener(new CertificateOrder.RefreshListener() {
                        @Override
                        public void onRefresh() {
                            onCompleted();
                        }
                    });
                }
                // This point is reached for pkcsHandler types and for TSS without a custom CA.
                // Both send the FSCA check, and its reply returns through onData.
                CertificateInfo request = buildOrderRequest();
                String requestBody = TradeRequestBuilder.buildFscaCheckRequest(request.uid, userInfo.getKey(), request.csr, request.serial, request.commonName, request.expirationDate, "G:" + accInfo.getCAType() + CommonInfo.getSessionId(), DeviceConfig.phoneImei, CommonInfo.timeMargin);
                tpLibAdapter.telegramSender.onResult(this, requestBody);
            }
        }
    }

    /**
     * With several users, either the check-password-change rule applies (CAP with no accounts, or
     * being the first user, enables the button), or the button is hidden for non-first users when
     * only personal info is shown. With one user it is enabled.
     */
    protected void updatePwChangeButton(View rootView, UserInfo userInfo) {
        ACCInfo accInfo = ACCInfo.getInstance();
        if (UserGroup.getInstance().getGroup().size() > 1) {
            if (accInfo.isCheckPwChange()) {
                if (accInfo.getCAType().equals("CAP") && userInfo.getAllAccounts().size() == 0) {
                    pwChangeButton.setEnabled(true);
                } else {
                    if (UserGroup.getInstance().isSameAsFirstUser(userInfo)) {
                        pwChangeButton.setEnabled(true);
                    } else {
                        pwChangeButton.setEnabled(false);
                    }
                }
            } else if (accInfo.isOnlyShowPersonalInfo && hasOtherAccount()) {
                pwChangeButton.setVisibility(View.GONE);
                ((TextView) rootView.findViewById(ViewIds.textView1)).setVisibility(View.GONE);
            } else {
                pwChangeButton.setEnabled(true);
            }
        } else {
            pwChangeButton.setEnabled(true);
        }
        // Login7004 values 0 and 4 hide the button and its label, whatever was decided above.
        if (TPParameters.getInstance().getLogin7004() == 0 || TPParameters.getInstance().getLogin7004() == 4) {
            pwChangeButton.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(ViewIds.textView1)).setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread, so the handler callbacks and server replies can call it from other
     * threads.
     */
    public void showMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createMessageDialog(activity, message).show();
            }
        });
    }

    protected boolean hasCertificate() {
        if (CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId())) {
            return true;
        }
        return false;
    }

    /**
     * Looks up every button in rootView again, attaches the default listeners, sets the labels,
     * and disables every button through setCaButtonStates. It replaces listeners set by the
     * per-broker methods, so those must run after it.
     */
    protected void bindCaButtons() {
        TextView accStockText = (TextView) rootView.findViewById(ViewIds.TV_O_DETAIL);
        accStockText.setText(stockDetailText);

        TextView accFutureText = (TextView) rootView.findViewById(ViewIds.TV_FO_DETAIL);
        accFutureText.setText(foDetailText);

        TextView accGoldText = (TextView) rootView.findViewById(ViewIds.TV_GO_DETAIL);
        accGoldText.setText(goDetailText);

        TextView accOptionText = (TextView) rootView.findViewById(ViewIds.TV_EO_DETAIL);
        accOptionText.setText(eoDetailText);

        TextView accDetailText = (TextView) rootView.findViewById(ViewIds.TV_CA_DETAIL);
        accDetailText.setText(caDetailText);

        TextView accInformationText = (TextView) rootView.findViewById(ViewIds.TV_CA_Information);
        accInformationText.setText(ACCInfo.getMessage("CA_INFORMATION"));

        TextView accUpLoadText = (TextView) rootView.findViewById(ViewIds.tv_caupload_tx);
        accUpLoadText.setText(ACCInfo.getMessage("CA_UPLOAD_EXPLANATION"));

        caOrderButton = (Button) rootView.findViewById(ViewIds.TV_CAORDER);
        caUpdateButton = (Button) rootView.findViewById(ViewIds.TV_CAUPDATE);
        caDeleteButton = (Button) rootView.findViewById(ViewIds.TV_CADEL);
        caOpenButton = (Button) rootView.findViewById(ViewIds.TV_CAOPEN);
        changePwdButton = (Button) rootView.findViewById(ViewIds.TV_CA_CHANGE_PWD);
        pwChangeButton = (Button) rootView.findViewById(ViewIds.button_PWCHANGE);
        caUploadButton = (Button) rootView.findViewById(ViewIds.TV_CA_UPLOAD);
        caDownloadButton = (Button) rootView.findViewById(ViewIds.TV_CA_DOWNLOAD);
        caOrderButton.setOnClickListener(applyClickListener);
        caUpdateButton.setOnClickListener(updateClickListener);
        pwChangeButton.setOnClickListener(pwChangeClickListener);
        changePwdButton.setOnClickListener(changePwdClickListener);
        caDeleteButton.setOnClickListener(deleteClickListener);
        caOpenButton.setOnClickListener(openClickListener);
        caUploadButton.setOnClickListener(uploadClickListener);
        caDownloadButton.setOnClickListener(downloadClickListener);
        caUploadButton.setText(ACCInfo.getMessage("CA_ORDER_UPLOAD"));
        caDownloadButton.setText(ACCInfo.getMessage("CA_ORDER_DOWNLOAD"));
        pwChangeButton.setText(ACCInfo.getMessage("CHANGEPW_BTNMSG"));
        if (accountType.equals("MLS")) {
            caOrderButton.setText("\u7533\u8acb\u6191\u8b49");
            caUpdateButton.setText("\u66f4\u65b0\u6191\u8b49");
        }
        if (accInfo.isShowCaExtra()) {
            rootView.findViewById(ViewIds.LinearLayout05).setVisibility(View.VISIBLE);
        }
        // For CHS these disable calls land 100 ms later. Any direct setEnabled made in between is
        // overwritten.
        setCaButtonStates(false, false, false, false);
        accInfo = ACCInfo.getInstance();
        if (accInfo.isShowCaOpen()) {
            (rootView.findViewById(ViewIds.Layout_CA_OPEN)).setVisibility(View.VISIBLE);
        } else {
            (rootView.findViewById(ViewIds.Layout_CA_OPEN)).setVisibility(View.GONE);
        }

        updatePwChangeButton(rootView, userInfo);

        if (accInfo.BTN_CAUPLOAD_STATE) {
            (rootView.findViewById(ViewIds.Layout_CA_UPLOAD)).setVisibility(View.VISIBLE);
        }
        if (accInfo.BTN_CADOWNLOAD_STATE) {
            (rootView.findViewById(ViewIds.Layout_CA_DOWNLOAD)).setVisibility(View.VISIBLE);
        }
        if (hasCertificate()) {
            if (caStateView != null) {
                if (CertificateUtils.isCertExpired(activity, accountType,
                        userInfo.getDecodedId())) {
                    caStateView.setText("\u6191\u8b49\u5df2\u904e\u671f");
                } else {
                    caStateView.setText("");
                }
            }
            // With a certificate present, delete and change-password are offered when
            // isShowCaDelete is set or genkey mode is off. Without one, change-password is
            // disabled and the delete section is hidden.
            if ((accInfo.isShowCaDelete()) || (!accInfo.isGenkeyMode)) {
                if (caDeleteButton != null) {
                    ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_DEL)).setVisibility(View.VISIBLE);
                    caDeleteButton.setEnabled(true);
                }
                if (changePwdButton != null) {
                    changePwdButton.setEnabled(true);
                }
            } else {
                ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_DEL)).setVisibility(View.GONE);
            }
        } else {
            if (changePwdButton != null) {
                changePwdButton.setEnabled(false);
            }
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_DEL)).setVisibility(View.GONE);
        }
        // Outside genkey mode the apply, update and open sections are hidden and the status text
        // is cleared. caStateView must already be set here.
        if (!accInfo.isGenkeyMode) {
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_APPLY)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_UPDATE)).setVisibility(View.GONE);
            ((LinearLayout) rootView.findViewById(ViewIds.Layout_CA_OPEN)).setVisibility(View.GONE);
            caStateView.setText("");
        }

        // Login7104 value 1 adds a futures password button that logs in against the first futures
        // account in mode 100104, with remember-password on.
        if (TPParameters.getInstance().getLogin7104() == 1) {
            final List<UserDetailInfo> foAccounts = userInfo.getFuturesAccounts();
            if (foAccounts != null && foAccounts.size() > 0){
                Button B_FO_DOPW = (Button) rootView.findViewById(ViewIds.B_FO_DOPW);
                B_FO_DOPW.setText(ACCInfo.getMessage("FO_DOPW_BTNMSG"));
                B_FO_DOPW.setVisibility(View.VISIBLE);
                B_FO_DOPW.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userId = userInfo.getDecodedId();
                        String[] user = {userId, foAccounts.get(0).getBid(), foAccounts.get(0).getAc()};
                        tpLibAdapter.loginHelper.setLoginTarget(user);

                        TPLoginInfo loginInfo = new TPLoginInfo();
                        loginInfo.SN = "G:" + accInfo.getCAType() + activity.getString(StringIds.app_sn);
                        loginInfo.TimeMargin = CommonInfo.timeMargin;
                        loginInfo.PhoneModel = DeviceConfig.deviceModel;
                        loginInfo.PhoneIMEI = DeviceConfig.phoneImei;
                        TPLoginCallback loginAction = tpLibAdapter.createLoginCallback(
                                tpLibAdapter.loginHelper, loginInfo, userInfo, tpLibAdapter.loginCallback);

                        loginAction.setAccountInfo(null);
                        loginAction.setRememberPassword(true);
                        loginAction.setLoginMode(100104);
                        loginAction.setUserDetail(foAccounts.get(0));
                        loginAction.onLoginStart();
                    }
                });
            }
        }

        UserDetailInfo detail = userInfo.getDefaultDetail();
        // A default detail marked isCAApply "N" hides all four certificate buttons and clears the
        // status text.
        if (detail != null && detail.isCAApply != null && detail.isCAApply.equals("N")) {
            if (caStateView != null) {
                caStateView.setText("");
            }
            caOrderButton.setVisibility(View.GONE);
            caUpdateButton.setVisibility(View.GONE);
            caDeleteButton.setVisibility(View.GONE);
            caOpenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the certificate text: serial, start date, then expiry date, or the placeholder when
     * no certificate is stored. The start date depends on genkey mode and on the stored type: TWCA
     * notBefore, the CHCA state text, or the stored start date.
     */
    protected void buildCaDetailText() {
        accInfo = ACCInfo.getInstance();
        caDetailText.delete(0, caDetailText.length());
        if (CertificateUtils.isCertAvailable(activity, accountType, userInfo.getDecodedId())) {
            caDetailText.append("\u6191\u8b49\u5e8f\u865f\uff1a");
            caDetailText.append(CertificateUtils.getCertSerialNumber(activity, accountType, userInfo.getDecodedId()));
            UserGroup userGroup = UserGroup.getInstance();
            // For CBS users other than the first, a CA code that differs from the CertSignFacade
            // serial is replaced by the stored certificate serial.
            if ((accountType.equals("CBS"))
                    && (!userInfo.getDecodedId().equals(userGroup.getUser(0).getDecodedId()))) {
                if (!userInfo.getCaCode().equals(CertSignFacade.getCertSerial(activity, accountType, userInfo.getDecodedId()))) {
                    userInfo.setCaCode(CertificateUtils.getCertSerialNumber(activity, accountType, userInfo.getDecodedId()));
                }
            }
            caDetailText.append("\n");
            caDetailText.append("\u6191\u8b49\u8d77\u59cb\u65e5\uff1a");
            caDetailText.append("\n");
            String f2 = CertHelper.getCertType(activity, accountType, userInfo.getDecodedId());
            if (!accInfo.isGenkeyMode) {
                caDetailText.append("\u7121\u6191\u8b49\u8d77\u59cb\u65e5");
            } else if (f2.equals("TWCA")) {
                caDetailText.append(app.util.CertHelper.getNotBeforeDate(activity, accountType, userInfo.getDecodedId()));
            } else {
                if (f2.equals("CHCA")) {
                    caDetailText.append(CaOrderHandler.resetCaState(activity, accountType, userInfo.getDecodedId()));
                } else {
                    String date = CertificateUtils.getCertStartDate(activity, accountType, userInfo.getDecodedId());
                    // dateShowMode 1 runs both dates through formatDateTime.
                    if (accInfo.dateShowMode == 1) {
                        date = formatDateTime(date);
                    }
                    caDetailText.append(date);
                }
            }
            caDetailText.append("\n");
            caDetailText.append("\u6191\u8b49\u5230\u671f\u65e5\uff1a");
            caDetailText.append("\n");
            String date = CertificateUtils.getCertExpireDate(activity, accountType, userInfo.getDecodedId());
            if (accInfo.dateShowMode == 1) {
                date = formatDateTime(date);
            }
            caDetailText.append(date);
        } else {
            caDetailText.append("\u7121\u76f8\u95dc\u8cc7\u6599");
        }
    }

    /**
     * Maps a status reply to button states. FS_state, CACODE and CHT_CODE are compared with equals
     * and no null checks, so every reply, including the one built from a CHCA simple status, must
     * carry non-null strings in those fields.
     */
    protected void handleCaResponse(TPTelegramData data) {
        boolean bCertAvailable = CertificateUtils
                .isCertAvailable(activity, accountType, userInfo.getDecodedId());
        if (data.FS_state.equals("-1")) {
            // FS_state -1 enables only download.
            applyButtonStates(false, false, false, false, false, true);
        } else if (data.CACODE.equals("100") || data.FS_state.equals("0")
                || data.FS_state.equals("6") || data.FS_state.equals("8")
                || data.CHT_CODE.equals("100")) {
            // Code 100, CHT 100 or FS_state 0, 6 or 8 enables only apply. The status line then
            // gets a fixed message when a certificate is held, and another when it has expired.
            setCaButtonStates(false, true, false, false);
            if (hasCertificate() && caStateView != null) {
                caStateView.setText("\u6191\u8b49\u5df2\u8a3b\u92b7");
            }
            if (CertificateUtils.isCertExpired(activity, accountType,
                    userInfo.getDecodedId()) && caStateView != null) {
                caStateView.setText("\u6191\u8b49\u5df2\u5230\u671f");
            }
            // FS_state 6 and 7 mark the password as expired, and 8 and 9 mark the birthday as
            // required. These flags go on pkcsHandler when it exists; TSS without a custom CA has none.
            if (pkcsHandler != null && data.FS_state.equals("6")) {
                pkcsHandler.pwdExpired = true;
            } else if (pkcsHandler != null && data.FS_state.equals("8")) {
                pkcsHandler.birthdayRequired = true;
            }
            if (pkcsHandler != null && (data.FS_state.equals("0") || data.FS_state.equals("6") || data.FS_state.equals("8"))) {
                pkcsHandler.caData.commonName = data.FS_CACN;
                pkcsHandler.revokeReason = data.FS_REVOKE;
            }
        } else if (data.CACODE.equals("101") || data.FS_state.equals("2")
                || data.CHT_CODE.equals("101")) {
            // Code 101, CHT 101 or FS_state 2 enables delete and upload.
            applyButtonStates(false, false, false, true, true, false);
        } else if (data.CACODE.equals("102") || data.FS_state.equals("1")
                || data.FS_state.equals("7") || data.FS_state.equals("9")
                || data.CHT_CODE.equals("102")) {
            // Code 102, CHT 102 or FS_state 1, 7 or 9 offers update. When the stored serial
            // matches the user's CA code after leading-zero stripping, or that code is empty,
            // update, delete and upload are enabled. For example, "000AB" and "ab" match.
            if (accountType.equals("CHS") && !TextUtils.isEmpty(data.FS_CACN)) {
                pkcsHandler.caDate = data.FS_CADATE;
                pkcsHandler.caCommonName = data.FS_CACN;
                if (bCertAvailable) {
                    String userCertId = PrefStore
                            .trimLeadingChar(
                                    CertificateUtils.getCertSerialNumber(activity, accountType,
                                            userInfo.getDecodedId()),
                                    '0').toUpperCase();
                    String userCaCode = PrefStore.trimLeadingChar(userInfo.getCaCode(), '0')
                            .toUpperCase();
                    if (userCaCode.equals(userCertId) || userCaCode.equals("")) {
                        applyButtonStates(false, false, true, true, true, false);
                    } else {
                        // For CHS with a mismatched serial, update stays enabled next to delete.
                        // Other types get delete alone.
                        setCaButtonStates(false, false, true, true);
                    }
                } else {
                    setCaButtonStates(false, false, true, false);
                }
            } else {
                if (bCertAvailable) {
                    String userCertId = PrefStore
                            .trimLeadingChar(
                                    CertificateUtils.getCertSerialNumber(activity, accountType,
                                            userInfo.getDecodedId()),
                                    '0').toUpperCase();
                    String userCaCode = PrefStore.trimLeadingChar(userInfo.getCaCode(), '0')
                            .toUpperCase();
                    if (userCaCode.equals(userCertId) || userCaCode.equals("")) {
                        applyButtonStates(false, false, true, true, true, false);
                    } else {
                        setCaButtonStates(false, false, false, true);
                    }
                } else {
                    setCaButtonStates(false, false, false, false);
                }
            }
            if (pkcsHandler != null && data.FS_state.equals("7")) {
                pkcsHandler.pwdExpired = true;
            } else if (pkcsHandler != null && data.FS_state.equals("9")) {
                pkcsHandler.birthdayRequired = true;
            }
        } else if (data.CACODE.equals("104") || data.FS_state.equals("3")
                || data.CHT_CODE.equals("103")) {
            // button states stay unchanged for this status
        } else if (data.CACODE.equals("105") || data.FS_state.equals("5")
                || data.CHT_CODE.equals("104")) {

            // Code 105, CHT 104 or FS_state 5 enables open, plus delete when a certificate is
            // stored. Any other reply enables delete only when a certificate is stored.
            if (bCertAvailable) {
                setCaButtonStates(true, false, false, true);
            } else {
                setCaButtonStates(true, false, false, false);
            }
        } else {
            if (bCertAvailable) {
                setCaButtonStates(false, false, false, true);
            } else {
                setCaButtonStates(false, false, false, false);
            }
        }

        // SHOWMSG is shown on every reply. Otherwise the first CHT_CA_MSG or FS_MESSAGE is shown
        // once, with CHT_CA_MSG taking priority.
        if (!TextUtils.isEmpty(data.SHOWMSG)) {
            showMessage(data.SHOWMSG);
        } else if ((true == firstMessagePending)
                && !TextUtils.isEmpty(data.CHT_CA_MSG)) {
            showMessage(data.CHT_CA_MSG);
            firstMessagePending = false;
        } else if ((true == firstMessagePending)
                && !TextUtils.isEmpty(data.FS_MESSAGE)) {
            showMessage(data.FS_MESSAGE);
            firstMessagePending = false;
        }

        if (!TextUtils.isEmpty(data.FS_PASSTYPE) && pkcsHandler != null) {
            pkcsHandler.passType = data.FS_PASSTYPE;
        }

        String CACN = CertificateUtils.getSavedCaType(activity, accountType,
                userInfo.getDecodedId());
        // A CHT simple status replaces the status text unless the CHT code is 100. With no simple
        // status, a certificate saved as CHCA gets an empty status line.
        if (!TextUtils.isEmpty(data.CHT_SIMPLE_STATUS)) {
            if (!data.CHT_CODE.equals("100")) {
                caStateView.setText(data.CHT_SIMPLE_STATUS);
            }
        } else {
            if (!TextUtils.isEmpty(CACN) && CACN.equals("CHCA")) {
                caStateView.setText("");
            }
        }
        if (data.CACODE.equals("100") || data.CACODE.equals("101") || data.CACODE.equals("102")) {
            caMessage = data.CAMSG;
        }
        // The FS_state is kept on pkcsHandler. For CHS in state "0" the common name from the reply
        // is also copied over.
        if (pkcsHandler != null) {
            pkcsHandler.lastState = data.FS_state;
            if (accInfo.getCAType().equals("CHS")) {
                if ("0".equals(pkcsHandler.lastState)) {
                    pkcsHandler.caCommonName = data.FS_CACN;
                }
            }
        }
    }

    /**
     * Shortcut that always leaves upload and download disabled.
     */
    protected void setCaButtonStates(boolean bOpen, boolean bOrder,
                                     boolean bUpdate, boolean bDelete) {
        applyButtonStates(bOpen, bOrder, bUpdate, bDelete, false, false);
    }

    /**
     * Sets all six buttons, then picks the status text: open before apply before update. When all
     * three are false the text is left unchanged.
     */
    protected void applyButtonStates(final boolean bOpen, final boolean bOrder, final boolean bUpdate, final boolean bDelete, final boolean mUpload, final boolean mDownload) {

        // For CHS the button writes are posted 100 ms later on the main looper, but the status
        // text below changes at once.
        if ("CHS".equals(accountType)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    caOpenButton.setEnabled(bOpen);
                    caOrderButton.setEnabled(bOrder);
                    caUpdateButton.setEnabled(bUpdate);
                    caDeleteButton.setEnabled(bDelete);
                    caUploadButton.setEnabled(mUpload);
                    caDownloadButton.setEnabled(mDownload);
                }
            }, 100);// 延遲 100 毫秒後更新按鈕狀態
        } else {
            caOpenButton.setEnabled(bOpen);
            caOrderButton.setEnabled(bOrder);
            caUpdateButton.setEnabled(bUpdate);
            caDeleteButton.setEnabled(bDelete);
            caUploadButton.setEnabled(mUpload);
            caDownloadButton.setEnabled(mDownload);
        }

        if (bOpen) {
            if (caStateView != null) {
                caStateView.setText("\u53ef\u958b\u901a\u6191\u8b49");
            }
        } else if (bOrder) {
            if (caStateView != null) {
                caStateView.setText("\u53ef\u7533\u8acb\u6191\u8b49");
            }
        } else if (bUpdate) {
            if (caStateView != null) {
                if (accountType.equals("MLS")) {
                    caStateView.setText("\u53ef\u66f4\u65b0\u6191\u8b49");
                } else {
                    caStateView.setText("\u53ef\u5c55\u671f\u6191\u8b49");
                }
            }
        }
    }

    @Override
    public void onFinished() {
        onCompleted();
    }

    /**
     * Restores the user from the saved state, or from config on first creation, trying the
     * parcelable key before the serializable "user". A null result makes getDecodedId throw.
     * caRequestParams is built last because it reads accountType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        accInfo = ACCInfo.getInstance();
        accountType = accInfo.getProductId();
        tpLibAdapter = TPLibAdapter.getInstanceFor(activity);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        if (savedInstanceState != null) {
            userInfo = (UserInfo) savedInstanceState.getParcelable("parcelableUserInfo");
            if (userInfo == null) {
                userInfo = (UserInfo) savedInstanceState.getSerializable("user");
            }
        } else {
            userInfo = (UserInfo) config.getParcelable("parcelableUserInfo");
            if (userInfo == null) {
                userInfo = (UserInfo) config.getSerializable("user");
            }
        }
        UserGroup.getInstance().setCurrentId(userInfo.getDecodedId());
        app.util.CertHelper.getCaProvider(activity, accInfo.getBrokerId(), userInfo.getDecodedId());

        caRequestParams = buildCaRequest();
    }

    /**
     * Builds the action bar, account sections, certificate text and buttons in that order. The
     * per-broker adjustments or a genkey status query come after, so they work on buttons
     * bindCaButtons has already bound and disabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        eventPending = true;
        super.onCreateView(inflater, container, savedInstanceState);
        stockDetailText = new StringBuffer();
        foDetailText = new StringBuffer();
        goDetailText = new StringBuffer();
        eoDetailText = new StringBuffer();
        ioDetailText = new StringBuffer();
        caDetailText = new StringBuffer();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        rootView = (ViewGroup) layoutInflater
                .inflate(LayoutIds.accounts_personal_detail, null);
        if (layoutOverride != 0) {
            rootView = (ViewGroup) layoutInflater.inflate(layoutOverride, null);

        } else {
            rootView = (ViewGroup) layoutInflater
                    .inflate(LayoutIds.accounts_personal_detail, null);
        }
        View v = layoutInflater.inflate(LayoutIds.trade_actionbar_normal, container, false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(v);
        String title;
        // SUN, SNP and SKIS titles show the user id, masked when configured. Other types show the
        // display name, or a default title when it is empty. The title is fitted to 3/7 of the
        // screen width.
        if (accInfo.getCAType().equals("SUN") || accInfo.getCAType().equals("SNP") || accInfo.getCAType().equals("SKIS")) {
            if (ACCInfo.getInstance().isMaskId()) {
                title = PrefStore.maskId(userInfo.getDecodedId());
            } else {
                title = userInfo.getDecodedId();
            }
        } else {
            if (!TextUtils.isEmpty(userInfo.getDisplayName())) {
                title = userInfo.getDisplayName();
            } else {
                title = ACCInfo.getMessage("ACCOUNT_PERSONAL_DETAIL_TITLE");
            }
        }
        DisplayUtil.fitSingleLineText((TextView) v.findViewWithTag("Text"), title, (int) ((DisplayUtil.getScreenWidth(activity) * 3) / 7),
                DisplayUtil.getScaledSize(activity, 20));
        AccountFilterHelper.applyCustomFont(activity, (TextView) v.findViewWithTag("Text"));
        ((Button) v.findViewWithTag("BtnLeft")).setText(layoutProps.getProperty("BACK", "\u8fd4\u56de"));
        v.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        accInfo = ACCInfo.getInstance();
        Button getCASpot = (Button) v.findViewWithTag("BtnRight");
        // The get-certificate button is made invisible when the resource flag is false or the
        // IsShowGetCertificate parameter is "N". Genkey mode without isShowGetCa removes it
        // entirely.
        if (!activity.getResources().getBoolean(FlagIds.IsShowGetCertificate)
                || (tpLibAdapter.loginHelper.hasParameter("IsShowGetCertificate") && ((String[]) tpLibAdapter.loginHelper.getParameter("IsShowGetCertificate"))[0].equals("N"))) {
            getCASpot.setVisibility(View.INVISIBLE);
        }
        if (accInfo.isGenkeyMode && !accInfo.isShowGetCa()) {
            if (accInfo.getCAType().equals("YTS")) {
                getCASpot.setVisibility(View.GONE);
            } else {
                getCASpot.setVisibility(View.GONE);
            }
        } else {
            getCASpot.setText(layoutProps.getProperty("GET_CA"));
            v.findViewWithTag("BtnRight").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For SKIS in status Y, the refresh hook runs when the user has no CA code or
                    // the stored certificate does not match it, and a matching certificate does
                    // nothing. Every other case starts a download.
                    if (accInfo.getStatusCode().equals("Y") && accInfo.getCAType().equals("SKIS")) {
                        String idCaCode = UserGroup.getInstance().getCurrentUser().getCaCode();
                        if (idCaCode.equals("")) {
                            onRefreshRequested();
                        } else {
                            if (!isIdentityMatched()) {
                                onRefreshRequested();
                            }
                        }
                    } else {
                        startCaDownload();
                    }
                }
            });
        }
        // The overseas-futures section label takes the configured name plus a fixed suffix, or a
        // default label.
        String overseaName = "\u6d77\u671f\u5e33\u865f";
        if (!TextUtils.isEmpty(settingProps.getProperty("OVERSEAS_FUTURES_NAME"))) {
            overseaName = settingProps.getProperty("OVERSEAS_FUTURES_NAME") + "\u5e33\u865f";
        }
        ((TextView) rootView.findViewById(ViewIds.overseas_futures_account)).setText(overseaName);
        ((TextView) rootView.findViewById(ViewIds.go_account_title)).setText(ACCInfo.getMessage("ACCOUNT_TAB_GO_NAME") + "\u5e33\u865f");
        if (accountType.equals("WLS")) {
            ((TextView) rootView.findViewById(ViewIds.tv_caopen_tx)).setText("\u958b\u901a\u7533\u8acb\u6191\u8b49\uff0c\u624d\u53ef\u9032\u884c\u300c\u6191\u8b49\u7533\u8acb\u300d");
        }
        caStateView = (TextView) rootView.findViewById(ViewIds.TV_TWCA_STATE);
        // The buffers were created empty a few steps earlier. The delete calls keep them empty
        // before populateAccountDetails appends to them.
        stockDetailText.delete(0, stockDetailText.length());
        foDetailText.delete(0, foDetailText.length());
        goDetailText.delete(0, goDetailText.length());
        eoDetailText.delete(0, eoDetailText.length());
        ioDetailText.delete(0, ioDetailText.length());
        populateAccountDetails();
        buildCaDetailText();
        bindCaButtons();
        setTopBarVisible(true);

        // For ESUN, a first account number that is not all digits clears the status line and sends
        // no status query. [0-9]* also matches an empty number.
        if (accountType.equals("ESUN")) {
            UserGroup userGroup = UserGroup.getInstance();
            UserInfo userInfo = userGroup.getCurrentUser();
            if (!userInfo.getAllAccounts().get(0).getAc().matches("[0-9]*")) {
                if (caStateView != null) {
                    caStateView.setText("");
                }
            } else if (accountType.equals("YTS")) {
                updateButtonsForYts();
            } else if (accountType.equals("HOS")) {
                updateButtonsForHos();
            } else if (accountType.equals("CBS")) {
                updateButtonsForCbs();
            } else if (accInfo.isGenkeyMode) {
                actionHandler.sendEmptyMessage(3);
            }
        } else if (accountType.equals("YTS")) {
            updateButtonsForYts();
        } else if (accountType.equals("HOS")) {
            updateButtonsForHos();
        } else if (accountType.equals("CBS")) {
            updateButtonsForCbs();
        } else if (accInfo.isGenkeyMode) {
            actionHandler.sendEmptyMessage(3);
        }
        // Registers this fragment with the security helper that runs the certificate downloads.
        tpLibAdapter.getSecurityHelper().setListener(this);
        return rootView;
    }

    /**
     * On leaving, CBS saves every user except the first. For example, with three users, users 1
     * and 2 are saved.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        function.dismissProgress();
        if (accountType.equals("CBS")) {
            List<UserInfo> users = UserGroup.getInstance().getGroup();
            if (users.size() > 1) {
                UserInfo[] others = new UserInfo[users.size() - 1];
                for (int i = 0; i < others.length; i++) {
                    others[i] = users.get(i + 1);
                }
                PrefStore.saveUserInfos(activity, accountType, accInfo.getProductId(), others);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Success needs both the gateway code and the peter code to be 0. A W9904 reply whose check
     * code fails clears ServerCHKCODE and sends message 6. Other replies update caCode and then
     * either show CAMSG for a negative code or forward CACHK replies as message 2.
     */
    @Override
    public void onData(Object res) {
        TPTelegramData data = (TPTelegramData) res;
        if ((data.gatewayCode == 0) && (data.peterCode == 0)) {
            function.dismissProgress();
            if ((data.funcID.equals("W9904")) && !data.isCheckCodePassed()) {
                accInfo.ServerCHKCODE = "";
                actionHandler.sendEmptyMessage(6);
            } else {
                // When both codes are empty, caCode keeps its previous value. It must be an
                // integer string, for example "-3", because Integer.parseInt reads it.
                if (!TextUtils.isEmpty(data.CACODE)) {
                    caCode = data.CACODE;
                } else if (!TextUtils.isEmpty(data.FS_CODE)) {
                    caCode = data.FS_CODE;
                }
                if ((!TextUtils.isEmpty(caCode))
                        && (Integer.parseInt(caCode) < 0)
                        && !TextUtils.isEmpty(data.CAMSG)) {
                    showMessage(data.CAMSG);
                } else {
                    if ((data.parse_funcID.contains("CACHK"))
                            && (!TextUtils.isEmpty(caCode))) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = data;
                        actionHandler.sendMessage(msg);
                    }
                }
            }
        } else {
            // After a failed reply only delete can stay enabled, and only when a certificate is
            // stored. The gateway message is shown when present.
            if (CertificateUtils
                    .isCertAvailable(activity, accountType, userInfo.getDecodedId())) {
                setCaButtonStates(false, false, false, true);
            } else {
                setCaButtonStates(false, false, false, false);
            }
            function.dismissProgress();
            if (!TextUtils.isEmpty(data.message)) {
                showMessage(data.message);
            }
        }
    }

    /**
     * Loads twcalib, changes the PIN of the stored key set, reads the new key set back and checks
     * that it loads with the new password, then saves it as UTF-8 bytes. A nonzero library result
     * or any exception returns false.
     */
    protected boolean changeCaPassword(UserInfo userInfo, String oldPassword,
                                       String newPassword) {
        try {
            twcalib twcaLib = new twcalib();
            if (twcaLib.Load(activity) == 0
                    && twcaLib.ChangePIN(
                    PrefStore.toText(
                            CertificateUtils.getKeySetData(activity,
                                    accountType, userInfo.getDecodedId())),
                    oldPassword, newPassword) == 0) {
                String keySet = twcaLib.getKeySet();
                if (twcaLib.LoadRSAKey(keySet, newPassword) == 0) {
                    CertificateUtils.saveKeySet(activity,
                            accountType, userInfo.getDecodedId(), keySet.getBytes(
                            "UTF-8"), newPassword);
                    // The cached CA password is cleared once the key set is saved under the new
                    // password.
                    userInfo.setCaMp("");
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    protected boolean isAccountHideable(String accountType) {
        UserGroup userGroup = UserGroup.getInstance();
        List<UserDetailInfo> accounts = null;
        if (accountType.equals("S")) {
            accounts = userGroup.getDetailsOfTypeAll(0);
        } else if (accountType.equals("F")) {
            accounts = userGroup.getDetailsOfTypeAll(1);
        } else if (accountType.equals("G")) {
            accounts = userGroup.getDetailsOfTypeAll(2);
        } else if (accountType.equals("E")) {
            accounts = userGroup.getDetailsOfTypeAll(3);
        } else if (accountType.equals("I")) {
            accounts = userGroup.getDetailsOfTypeAll(6);
        }
        int countHidden = 0;
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getHidden().equals("N")) {
                countHidden++;
            }
        }
        return countHidden >= 2;
    }

    /**
     * Request parameters shared by every order handler. The SN field is "G:" plus the CA type plus
     * the session id, as in the login and status requests, and the device model and phone IMEI
     * come from DeviceConfig.
     */
    protected KeyRecord buildCaRequest() {
        KeyRecord requestData = new KeyRecord();
        requestData.alias = accountType;
        requestData.token = accInfo.getProductId();
        requestData.secret = "G:" + accInfo.getCAType() + CommonInfo.getSessionId();
        requestData.timestamp = CommonInfo.timeMargin;
        requestData.label = DeviceConfig.deviceModel;
        requestData.hint = DeviceConfig.phoneImei;
        return requestData;
    }
}
