/*
 * Runs the client side of a mobile certificate's lifecycle for one user: status check,
 * application, renewal, upload and registration after issue. Requests built by TradeRequestBuilder
 * go to the LoginView host with this object as the callback. Replies return through onData, which
 * routes them by function id to handlers that set buttons, show dialogs or send the next request.
 * The user path runs startWithButtons or the confirm dialog, then inflateOrderView,
 * showActionDialog, a password or birthday dialog, and finally startCertRequest on a worker
 * thread. Shared fields such as actionType, commonName, csr, certSerial and password carry state
 * between these steps.
 */
package com.drateto.securities.certificate;

import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.ca.model.LoginView;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.prefs2.FileStorage;
import app.util.CertHelper;
import app.util.CertificateUtils;
import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterio.jpki.android.CGUtils;
import com.miterio.codec.Base64Utils;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;
import com.twca.crypto.twcalib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements ICACallBack so the host can hand each server reply to onData. Every request sent here
 * names this object, or a given callback, as the reply target.
 */
public class CertificateApplier implements ICACallBack
{
    /**
     * Eight-character text from the birthday dialog. It is sent with apply and renew requests and
     * stays null until that dialog is confirmed.
     */
    private String birthday;
    /**
     * Selects the branch taken in showActionDialog and startCertRequest ("apply_pkcsca",
     * "renew_pkcsca", "upload_pkcsca" or "start_pkcsca"). It is also the suffix of the message
     * keys "FS_DONE_", "FS_FAIL_" and "FS_ERROR_". It is null until set, and showActionDialog and
     * showBirthdayDialog call equals on it, so it must be set before the order view is shown.
     */
    private String actionType;
    private TPLoginAction loginAction;
    private LoginView caHost;
    private UserInfo userInfo;
    private KeyRecord accountParams;
    private ACCInfo accInfo;
    /**
     * Progress text passed to onWarning. The renewal dialog replaces it with its own text before
     * renewing.
     */
    private String waitMessage = "憑證狀態確認中!";
    /**
     * Record of type "FSCA" loaded or created by the three-argument constructor. Status replies
     * write the common name into it for state 0 and the stored password for state 4.
     */
    public CertificateInfo certRecord;
    private Context context;
    /**
     * One-element array. It holds the last reply's FS_state on success, or its error message on
     * failure.
     */
    public String[] stateCodes;
    /**
     * When true, status replies for states 0, 1 and 5 open the confirm dialog through
     * confirmHandler instead of updating buttons through statusHandler. Apply and renew replies
     * then also leave actionType unset.
     */
    public boolean silentMode = false;
    /**
     * Phase read by telegramHandler. 0 means a status reply is expected; startCertRequest sets 1
     * once a request is out; reply code 101 sets 2 while the certificate is fetched; code 102 sets
     * 3 when renewal is offered.
     */
    private int requestStep = 0;
    /**
     * Common name sent in requests. It is filled from stored issuer data, the status reply, reply
     * messages or an imported certificate. startCertRequest replaces it with the user id when it
     * is still empty.
     */
    private String commonName = "";
    /**
     * Serial number sent with status and registration requests. loadCertificate clears it first
     * and reports success only when it ends up longer than two characters.
     */
    private String certSerial = "";
    /**
     * Key set made by twcalib when a renewal CSR is built. importCertificate needs it later to
     * pair with the certificate that comes back in the reply.
     */
    private String keySetData = "";
    /**
     * Last CSR text, sent in status, apply and renew requests. hasCsr and startCertRequest
     * overwrite it.
     */
    private String csr = "";
    /**
     * birthMonth is zero-based, as the date picker gives it; updateBirthdayText adds one when
     * formatting.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private String birthDate = "";
    private View dialogView;
    private String extraInfo = "";
    private String caDate = "";
    private byte[] pkcs12Data = null;
    /**
     * Parallel arrays. statusHandler loops over buttonEnabled's length and uses the same index
     * into buttons, so buttons needs at least as many entries. setButtonStates writes indexes 0 to
     * 3 in CA mode 0, so four entries are needed there.
     */
    private Button[] buttons = null;
    private boolean[] buttonEnabled = null;
    private EditText birthdayInput;
    private TextView infoView = null;
    /**
     * applyPending and renewPending are set just before an apply or renew request goes out. The
     * next statusHandler message refreshes the certificate text, reports it to the listener and
     * clears all three flags.
     */
    private boolean applyPending = false;
    private boolean renewPending = false;
    private boolean uploadPending = false;
    private String revokeInfo = "";
    private String certNotAfter = "";
    /**
     * Set by the five-argument constructor. When a registration reply carries no message of its
     * own, this makes it show the configured done message.
     */
    private boolean showDone = false;
    /**
     * Certificate password that protects the generated key and the PKCS#12. Depending on the path
     * it comes from the password dialog, the birthday, the formatted server time or the stored
     * certificate id.
     */
    private String password = "";
    private ICACallBack.CallBackListener stateListener;
    public Handler confirmHandler;
    private Handler statusHandler;

    private static String cachedTimestamp = "0";
    private Handler messageHandler;
    private Handler telegramHandler;
    /**
     * Shown after a successful registration. Confirming reloads the stored certificate to refresh
     * certSerial, trying the copy under the id plus "CA" before the plain id. It then sends a
     * status check carrying that serial.
     */
    private Handler doneHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            AlertDialog dlg = caHost.createDialogBuilder().setTitle("確認訊息").setMessage(accInfo.getMessage("FS_DONE_" + actionType)).setPositiveButton("確認", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface di, int arg1)
                {
                    if(!loadCertificate(userInfo.getDecodedId() + "CA", new CGUtils()))
                    {
                        loadCertificate(userInfo.getDecodedId(), new CGUtils());
                    }
                    caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildFscaCheckRequest(userInfo.getDecodedId(), userInfo.getKey(), "", certSerial, commonName, certNotAfter, accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
                }
            }).show();
        }
    };
    /**
     * Opens a date picker that defaults to yesterday. When the configured
     * "GCCA_MSG_BIRTHDAY_DEFAULT" value has at least eight characters, it is used instead, read as
     * four year, two month and two day digits. The month is lowered by one because Calendar months
     * count from zero, so "01" becomes 0.
     */
    private View.OnClickListener birthdayClickListener = new View.OnClickListener()
    {
        public void onClick(View arg0)
        {
            Calendar d = Calendar.getInstance();
            d.add(Calendar.DATE, -1);
            int y = d.get(Calendar.YEAR);
            int m = d.get(Calendar.MONTH);
            int dd = d.get(Calendar.DATE);
            String date = accInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");
            if(date.length() >= 8)
            {
                y = Integer.parseInt(date.substring(0, 4));
                m = Integer.parseInt(date.substring(4, 6)) - 1;
                dd = Integer.parseInt(date.substring(6, 8));
            }
            new DatePickerDialog2(caHost.getActivity(), new DatePickerDialog2.OnDateSelectedListener()
            {
                @Override
                public void onDateChanged(CustomDatePicker datePicker, int year, int month, int day)
                {
                    // The picked values go into the birth fields, and updateBirthdayText writes
                    // them into the input box.
                    birthYear = year;
                    birthMonth = month;
                    birthDay = day;
                    updateBirthdayText();
                }
            }, y, m, dd).show();
        }
    };

    /**
     * Optional hook that returns this, so it can be chained after construction. When set,
     * cancelled dialogs, birthday errors and confirm telegrams go to it instead of being shown as
     * messages.
     */
    public CertificateApplier withLoginAction(TPLoginAction action)
    {
        this.loginAction = action;
        return this;
    }

    /**
     * Delegates to the int constructor for the handlers and fields. It then checks what is stored
     * on the device before asking the server for the certificate status.
     */
    public CertificateApplier(LoginView host, final UserInfo user, final KeyRecord top)
    {
        this(host, user, top, 0);
        CGUtils cgu = new CGUtils();
        if(accInfo.isCaEnabled())
        {
            host.onWarning(waitMessage);
        }
        requestStep = 0;
        // commonName starts from the stored issuer value and certNotAfter from the stored expiry.
        // Both go into the status request sent at the end.
        certRecord = CertificateInfo.loadOrCreate(context, top.alias, user.getDecodedId(), "FSCA");
        commonName = CertificateUtils.getCertIssuer(context, top.alias, user.getDecodedId());
        certNotAfter = CertificateUtils.getCertExpireDate(context, top.alias, user.getDecodedId());
        // For broker "TSS", the local certificate is checked only when CertHelper holds a CSR. For
        // other brokers, it is checked only when no CSR record is stored; in that case hasCsr also
        // fills csr for the status request. In both branches, a certificate under the id plus "CA"
        // marks the CA as checked. One under the plain id marks it loaded and calls onComplete.
        // Finding neither still marks it checked.
        if(accInfo.getBrokerId().equals("TSS"))
        {
            csr = CertHelper.getCsr(context, top.alias, user.getDecodedId());
            if(!csr.equals("") && accInfo.isCaEnabled())
            {
                // try the certificate stored under the CA key first, then the one under the user id
                if(loadCertificate(user.getDecodedId() + "CA", cgu))
                {
                    accInfo.setCaChecked(true);
                }
                else
                {
                    if(loadCertificate(user.getDecodedId(), cgu))
                    {
                        accInfo.setCertLoaded(true);
                        host.onComplete();
                    }
                    else
                    {
                        accInfo.setCaChecked(true);
                    }
                }
            }
        }
        else if(!hasCsr() && accInfo.isCaEnabled())
        {
            if(loadCertificate(user.getDecodedId() + "CA", cgu))
            {
                accInfo.setCaChecked(true);
            }
            else
            {
                if(loadCertificate(user.getDecodedId(), cgu))
                {
                    accInfo.setCertLoaded(true);
                    host.onComplete();
                }
                else
                {
                    accInfo.setCaChecked(true);
                }
            }
        }
        // Sent whatever was found. It carries the certSerial left by loadCertificate, or empty
        // when nothing was loaded.
        sendStatusRequest(this, user.getDecodedId(), csr, certSerial);
    }

    /**
     * The flags are set after the status request above has been sent. They only affect replies
     * that onData handles after this constructor returns.
     */
    public CertificateApplier(LoginView host, final UserInfo user, final KeyRecord top, final boolean silentFlag, final boolean silentFlag2)
    {
        this(host, user, top);
        silentMode = silentFlag;
        showDone = silentFlag2;
    }

    /**
     * The string parameter shadows the field and is sent as the user id of a status check with
     * empty CSR and serial. commonName and certNotAfter are still empty here, because the int
     * constructor does not fill them. Setting the field to true sends state 0, 1 and 5 replies to
     * confirmHandler.
     */
    public CertificateApplier(LoginView host, final UserInfo user, final KeyRecord top, final String silentMode)
    {
        this(host, user, top, 0);
        this.silentMode = true;
        if(accInfo.isCaEnabled())
        {
            host.onResult(this, TradeRequestBuilder.buildFscaCheckRequest(silentMode, user.getKey(), "", "", commonName, certNotAfter, top.brokerCode, top.appCode, top.serverTime));
        }
    }

    /**
     * Builds the message handlers and stores the host, user, account data and shared ACCInfo; the
     * other constructors call this one first. The handlers use caHost only when they run, so
     * assigning it after creating them is enough.
     */
    public CertificateApplier(LoginView host, final UserInfo user, final KeyRecord top, final int silentMode)
    {
        // Main-thread handler. what 0 starts the "ACCOUNT_GLIST" login with the String array in
        // obj; showActionDialog sends "@OPENCA" and "4". what 1 calls onComplete; loadCertificate
        // posts it 1500 ms later when reading a certificate throws.
        messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                case 0:
                    String[] codeArray = (String[]) msg.obj;
                    caHost.startLogin("ACCOUNT_GLIST", null, null, codeArray);
                    break;
                case 1:
                    caHost.onComplete();
                    break;
                }
                return true;
            }
        });
        // Handles replies in the TWCA-style flow, chosen first by function id and then by
        // requestStep. A reply with a non-zero gateway or peter code only shows its message.
        telegramHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TPTelegramData data = (TPTelegramData) msg.obj;
                if((data.gatewayCode == 0) && (data.peterCode == 0))
                {
                    // Renewal result. On CACODE "0", the certificate in CAMSG is imported with the
                    // key set made in renewCertificate. On success, the user's CA code is set to
                    // the stored certificate owner.
                    if(data.funcID.equals("TWCARENEW"))
                    {
                        caHost.onComplete();
                        if(data.CACODE.equals("0"))
                        {
                            try
                            {
                                String result = importCertificate(keySetData, data.CAMSG, password);
                                if(result.equals("OK"))
                                {
                                    String cn = CertificateUtils.getCertOwner(context, accountParams.alias, accountParams.token);
                                    userInfo.setCaCode(cn);
                                    caHost.onMessage("憑證展期成功!");
                                }
                                else
                                {
                                    caHost.onMessage("憑證展期失敗,請重新確認憑證狀態!");
                                }
                            }
                            catch(Exception e)
                            {
                                caHost.onMessage("憑證展期失敗,請重新確認憑證狀態!");
                            }
                        }
                        else
                        {
                            caHost.onMessage(data.CAMSG);
                        }
                    }
                    else if(requestStep == 2)
                    {
                        // Step 2 answers the get request sent for code 101. The certificate is
                        // imported the same way, but the CA code is left unchanged.
                        caHost.onComplete();
                        if(data.CACODE.equals("0"))
                        {
                            try
                            {
                                String result = importCertificate(keySetData, data.CAMSG, password);
                                if(result.equals("OK"))
                                {
                                    caHost.onMessage("申請憑證成功,請妥善保留憑證密碼!");
                                }
                                else
                                {
                                    caHost.onMessage(result);
                                }
                            }
                            catch(Exception e)
                            {
                                caHost.onMessage("申請憑證失敗,請稍候再試。" + data.CAMSG);
                            }
                        }
                        else
                        {
                            caHost.onMessage(data.CAMSG);
                        }
                    }
                    else if(requestStep == 1)
                    {
                        // Step 1 answers a request from startCertRequest. A successful import also
                        // updates the CA code from the stored owner.
                        caHost.onComplete();
                        if(data.CACODE.equals("0"))
                        {
                            String result = importCertificate(keySetData, data.CAMSG, password);
                            if(result.equals("OK"))
                            {
                                String cn = CertificateUtils.getCertOwner(context, accountParams.alias, accountParams.token);
                                userInfo.setCaCode(cn);
                                caHost.onMessage("申請憑證成功,請妥善保留憑證密碼!");
                            }
                            else
                            {
                                caHost.onMessage(result);
                            }
                        }
                        else
                        {
                            caHost.onMessage(data.CAMSG);
                        }
                    }
                    else if(requestStep == 0)
                    {
                        // Step 0 maps the status code: "100" opens the order form with CAMSG as
                        // the common name; "101" moves to step 2 and requests the certificate;
                        // "102" moves to step 3 and asks whether to renew; "200" shows a fixed
                        // parameter error; any other code shows CAMSG.
                        if(data.CACODE.equals("100"))
                        {
                            caHost.onComplete();
                            commonName = data.CAMSG;
                            inflateOrderView();
                        }
                        else if(data.CACODE.equals("101"))
                        {
                            caHost.onWarning(waitMessage);
                            requestStep = 2;
                            commonName = data.CAMSG;
                            caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildTwcaGetRequest(commonName, userInfo.getDecodedId(), accountParams.brokerCode, ACCInfo.getInstance().getCaServiceId(), accountParams.appCode, accountParams.serverTime));
                        }
                        else if(data.CACODE.equals("102"))
                        {
                            requestStep = 3;
                            commonName = data.CAMSG;
                            caHost.createDialogBuilder().setTitle("憑證展期").setMessage("憑證已可進行展期,請確認是否進行").setPositiveButton("展期", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface arg0, int arg1)
                                {
                                    waitMessage = "憑證展期中,請稍候!";
                                    caHost.onWarning(waitMessage);
                                    renewCertificate();
                                }
                            }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        else if(data.CACODE.equals("200"))
                        {
                            caHost.onMessage("參數錯誤");
                        }
                        else
                        {
                            caHost.onMessage(data.CAMSG);
                        }
                    }
                }
                else
                {
                    caHost.onMessage(data.message);
                }
            }
        };
        // Used in silent mode for status states 0, 1 and 5. Other states and failed replies are
        // dropped here, and it returns true so the message counts as handled.
        confirmHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            public boolean handleMessage(Message msg)
            {
                final TPTelegramData data = (TPTelegramData) msg.obj;
                if((data.gatewayCode == 0) && (data.peterCode == 0))
                {
                    if(data.FS_state.equals("0") || data.FS_state.equals("1") || data.FS_state.equals("5"))
                    {
                        // The negative label starts as the generic cancel text. State 0 uses the
                        // order labels and state 1 the update labels. State 5 keeps the generic
                        // cancel and pairs it with the open label.
                        String title = accInfo.getMessage("GCCA_MSG_CA_CANCEL");
                        String ok = "";
                        if(data.FS_state.equals("0"))
                        {
                            ok = accInfo.getMessage("GCCA_MSG_CA_ORDER");
                            title = accInfo.getMessage("GCCA_MSG_CA_ORDER_CANCEL");
                        }
                        else if(data.FS_state.equals("1"))
                        {
                            ok = accInfo.getMessage("GCCA_MSG_CA_UPDATE");
                            title = accInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL");
                        }
                        else
                        {
                            ok = accInfo.getMessage("GCCA_MSG_CA_OPEN");
                        }
                        if(loginAction != null)
                        {
                            loginAction.checkTelegram(data);
                        }
                        caHost.onComplete();
                        // Confirming maps the state to an action (0 apply, 1 renew, 5 start) and
                        // opens the order form. Cancelling hands control back to
                        // loginAction.onUserLogin, or shows the cancel alert when no hook is set.
                        caHost.showConfirmDialog(caHost.getActivity(), data.FS_MESSAGE, ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(data.FS_state.equals("0"))
                                        {
                                            actionType = "apply_pkcsca";
                                        }
                                        else if(data.FS_state.equals("1"))
                                        {
                                            actionType = "renew_pkcsca";
                                        }
                                        else
                                        {
                                            actionType = "start_pkcsca";
                                        }
                                        inflateOrderView();
                                    }
                                }, title, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if(loginAction != null)
                                        {
                                            loginAction.onUserLogin(user);
                                        }
                                        else
                                        {
                                            caHost.onMessage(accInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT"));
                                        }
                                    }
                                });
                        // Broker "CTY" also refreshes the login helper once the dialog is shown.
                        if(ACCInfo.getInstance().getBrokerId().equals("CTY"))
                        {
                            caHost.getLoginHelper().refresh();
                        }
                    }
                }
                return true;
            }
        });

        // Non-silent status path. FS_state decides four flags: "-1" enables none, "0" only the
        // second, "1" the third and fourth, "2" to "4" only the fourth, "5" only the first, and
        // anything else none. The flags are copied onto the buttons and reported per index to the
        // listener. The button part runs only after setButtons or startWithButtons has supplied
        // the arrays.
        this.statusHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                TPTelegramData data = (TPTelegramData) msg.obj;
                if(buttonEnabled != null)
                {
                    if(data.FS_state.equals("-1"))
                    {
                        setButtonStates(false, false, false, false);
                    }
                    else if(data.FS_state.equals("0"))
                    {
                        setButtonStates(false, true, false, false);
                    }
                    else if(data.FS_state.equals("1"))
                    {
                        setButtonStates(false, false, true, true);
                    }
                    else if(data.FS_state.equals("2") || data.FS_state.equals("3") || data.FS_state.equals("4"))
                    {
                        setButtonStates(false, false, false, true);
                    }
                    else if(data.FS_state.equals("5"))
                    {
                        setButtonStates(true, false, false, false);
                    }
                    else
                    {
                        setButtonStates(false, false, false, false);
                    }
                    for(int i = 0; i < buttonEnabled.length; ++i)
                    {
                        buttons[i].setEnabled(buttonEnabled[i]);
                    }
                    if(stateListener != null)
                    {
                        for(int i = 0; i < buttonEnabled.length; ++i)
                        {
                            stateListener.onViewEvent(buttons[i], i, buttonEnabled[i]);
                        }
                    }
                }
                // After an apply or renew, the next status message refreshes the certificate text
                // and reports it through onFailed. It then clears every pending flag, so this runs
                // once per request.
                if(applyPending || renewPending || uploadPending)
                {
                    String infoText = getCertificateInfo();
                    if(infoView != null)
                    {
                        infoView.setText(infoText);
                    }
                    if(stateListener != null)
                    {
                        stateListener.onFailed(infoText);
                    }
                    applyPending = false;
                    renewPending = false;
                    uploadPending = false;
                }
            }
        };
        // caHost must be assigned before context, since context is taken from the host's activity.
        this.caHost = host;
        this.userInfo = user;
        this.accountParams = top;
        this.accInfo = ACCInfo.getInstance();

        this.context = caHost.getActivity();
    }

    /**
     * Starts a renewal through twcalib. The password is the stored certificate id for the account
     * token, and when none is stored the method returns without sending anything.
     */
    private void renewCertificate()
    {
        password = CertificateUtils.getCertId(context, accountParams.alias, accountParams.token);
        if(password == null)
        {
            return;
        }
        // Loading the library and generating the key run on a worker thread. The key set is kept
        // in keySetData for importCertificate when the renewal reply arrives. The request carries
        // the CSR, hex serial and signature.
        new Thread(new Runnable()
        {
            public void run()
            {
                twcalib twcert = new twcalib();
                if(twcert.Load(caHost.getActivity()) == 0)
                {
                    int ret = 0;
                    ret = twcert.MakeCSR(accInfo.getRsaKeyLength(), "CN=" + commonName, password);
                    if(ret == 0)
                    {
                        keySetData = twcert.getKeySet();
                        caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildTwcaRenewRequest(userInfo.getDecodedId(), twcert.getCSR(), commonName, twcert.getHexSN(), twcert.getSignature(), accountParams.brokerCode, ACCInfo.getInstance().getCaServiceId(), accountParams.appCode, userInfo.getKey(), accountParams.serverTime));
                    }
                    else
                    {
                        caHost.onMessage(accInfo.getMessage("GET_CSR_FAIL"));
                    }
                }
                else
                {
                    caHost.onMessage(accInfo.getMessage("CA_DL_F"));
                }
            }
        }).start();
    }

    /**
     * Zero-pads the one-based month and the day to two digits and appends them to the year. For
     * example, month index 2 and day 7 give "03" and "07". The input box and birthDate receive the
     * same eight characters.
     */
    private void updateBirthdayText()
    {
        String month;
        String day;
        if(birthMonth + 1 < 10)
        {
            month = "0" + String.valueOf(birthMonth + 1);
        }
        else
        {
            month = String.valueOf(birthMonth + 1);
        }
        if(birthDay < 10)
        {
            day = "0" + String.valueOf(birthDay);
        }
        else
        {
            day = String.valueOf(birthDay);
        }
        String text = new StringBuilder().append(birthYear).append(
                birthMonth + 1 < 10 ? "0" + (birthMonth + 1) : Integer.valueOf(birthMonth + 1)).append(
                 birthDay < 10 ? "0" + birthDay : Integer.valueOf(birthDay)).toString();
        birthdayInput.setText(text);
        birthDate = birthYear + month + day;
    }

    /**
     * Inflates a fresh order layout on each call, so earlier input is lost. The dialogs that
     * follow read their fields from this dialogView, so it must run before them. In
     * birthday-password mode, the password row is hidden and the birthday row shown.
     */
    private void inflateOrderView()
    {
        dialogView = LayoutInflater.from(caHost.getActivity()).inflate(LayoutIds.cgca_order, null);
        if(ACCInfo.getInstance().isPasswordMasked())
        {
            EditText etPwd = (EditText) dialogView.findViewById(ViewIds.ET_CApw);
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etPwd.requestFocus();
        }
        if(ACCInfo.getInstance().isBirthdayPassword())
        {
            LinearLayout layout = (LinearLayout) dialogView.findViewById(ViewIds.cgca_layout_capw);
            if(layout != null)
            {
                layout.setVisibility(View.GONE);
            }
            layout = (LinearLayout) dialogView.findViewById(ViewIds.cgca_layout_birthday);
            if(layout != null)
            {
                layout.setVisibility(View.VISIBLE);
            }
        }
        showActionDialog();
    }

    /**
     * Non-cancellable dialog for the birthday path. OK accepts exactly eight characters, which
     * then serve as birthday, password and the pwd argument of startCertRequest. Any other length
     * goes to loginAction.checkPassword, or is shown as a message when no hook is set.
     */
    private void showBirthdayDialog()
    {
        TextView tv = (TextView) dialogView.findViewById(ViewIds.TV_mainmsg);
        if(tv != null)
        {
            tv.setText(accInfo.getMessage("GCCA_MSG_BIRTHDAY"));
        }
        this.birthdayInput = (EditText) dialogView.findViewById(ViewIds.ET_Birthday);
        Button btnBirthday = (Button) dialogView.findViewById(ViewIds.btn_Birthday);
        btnBirthday.setOnClickListener(this.birthdayClickListener);
        String title = "憑證申請";
        // Only renewal gets its own title; every other action uses the apply title.
        if(this.actionType.equals("renew_pkcsca"))
        {
            title = "憑證展期";
        }
        else
        {
            title = "憑證申請";
        }
        this.caHost.createDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton(accInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String input = birthdayInput.getText().toString().trim();
                if(input.length() > 0 && input.length() == 8)
                {
                    birthday = input;
                    password = birthday;
                    startCertRequest(input);
                }
                else
                {
                    if(loginAction != null)
                    {
                        loginAction.checkPassword(userInfo, accInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
                    }
                    else
                    {
                        caHost.onMessage(accInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
                    }
                }
            }
        }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(loginAction != null)
                {
                    loginAction.onUserLogin(userInfo);
                }
                else
                {
                    caHost.onMessage(accInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT"));
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
                arg0.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * userId holds the stored certificate id for the user. It becomes the pwd argument of
     * startCertRequest.
     */
    private void showActionDialog()
    {
        String userId = CertificateUtils.getCertId(context, accountParams.alias, userInfo.getDecodedId());
        String title = "";
        if(actionType.equals("renew_pkcsca"))
        {
            title = "行動憑證展期";
        }
        else if(actionType.equals("upload_pkcsca"))
        {
            // Upload needs CA enabled and goes straight to the password dialog. "start_pkcsca"
            // only posts the open-certificate login to messageHandler. Both skip the password
            // choice below.
            if(ACCInfo.getInstance().isCaEnabled())
            {
                title = "行動憑證上傳";
                showPasswordDialog("行動憑證上傳", userId);
            }
            else
            {
                caHost.onMessage(accInfo.getMessage("FS_FAIL_" + actionType));
            }
        }
        else if(actionType.equals("start_pkcsca"))
        {
            messageHandler.sendMessage(messageHandler.obtainMessage(0, new String[]
            { "@OPENCA", "4" }));
        }
        else
        {
            title = "行動憑證申請";
        }
        // Apply and renew ask for a password when one is required, otherwise for a birthday when
        // that mode is on. Failing both, they use the trimmed, formatted server time as the
        // password and show no dialog.
        if(!actionType.equals("upload_pkcsca") && !actionType.equals("start_pkcsca"))
        {
            if(ACCInfo.getInstance().isCaPasswordRequired())
            {
                showPasswordDialog(title, userId);
            }
            else
            {
                if(ACCInfo.getInstance().isBirthdayPassword())
                {
                    showBirthdayDialog();
                }
                else
                {
                    password = PrefStore.formatTime(accountParams.serverTime).trim();
                    startCertRequest(userId);
                }
            }
        }
    }

    /**
     * OK with an empty trimmed entry shows an error and restarts the whole flow through
     * startWithButtons with the same buttons. A non-empty entry becomes password, and the given
     * userId is passed as pwd.
     */
    private void showPasswordDialog(String title, final String userId)
    {
        this.caHost.createDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton("確　定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                EditText etPwd = (EditText) dialogView.findViewById(ViewIds.ET_CApw);
                password = etPwd.getText().toString().trim();
                if(password.length() <= 0)
                {
                    caHost.onMessage(accInfo.getMessage("TWCA_ERR_EMPTY"));
                    startWithButtons(actionType, buttons, buttonEnabled);
                }
                else
                {
                    startCertRequest(userId);
                }
            }
        }).setNegativeButton(accInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface arg0)
            {
                arg0.dismiss();
            }
        }).show();
    }

    /**
     * Does the slow work on a worker thread. For uploads, pwd is the PIN that opens the stored
     * PKCS#12, while password protects new keys. Apply and renew first generate and store a CSR,
     * then read it back; an empty CSR or a thrown exception ends with the "GET_CSR_FAIL" message.
     * Upload skips the CSR.
     */
    private void startCertRequest(final String pwd)
    {
        new Thread(new Runnable()
        {
            boolean result = false;

            @Override
            public void run()
            {
                if(actionType.equals("renew_pkcsca"))
                {
                    caHost.onWarning("憑證展期中,請稍候...");
                }
                else if(actionType.equals("upload_pkcsca"))
                {
                    cachedTimestamp = PrefStore.formatTime(accountParams.serverTime);
                    caHost.onWarning("憑證上傳中,請稍候...");
                }
                else
                {
                    caHost.onWarning("憑證申請中,請稍候...");
                }
                csr = null;
                try
                {
                    if(!actionType.equals("upload_pkcsca"))
                    {
                        // An empty common name falls back to the user id; sendApplyRequest then
                        // sends an empty name for it.
                        if(commonName.equals(""))
                        {
                            commonName = userInfo.getDecodedId();
                        }
                        // CA mode 1 makes generateCsr sign with SHA1; any other mode uses MD5.
                        int cert_sha = 0;
                        if(accInfo.getCaMode() == 1)
                        {
                            cert_sha = 1;
                        }
                        // The CSR is read back from what generateCsr stored, and an empty result
                        // counts as failure.
                        generateCsr(caHost.getActivity(), password, commonName, cert_sha, userInfo.getDecodedId(), accountParams.alias);
                        csr = CertHelper.getCsr(context, accountParams.alias, userInfo.getDecodedId());
                        result = !csr.equals("");
                    }
                    else
                    {
                        result = true;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    result = false;
                    caHost.onComplete();
                }
                if(result)
                {
                    // From here a request is in flight, so telegramHandler treats replies as step
                    // 1. certSerial is refreshed from the stored owner.
                    requestStep = 1;
                    certSerial = CertificateUtils.getCertOwner(context, accountParams.alias, userInfo.getDecodedId());
                    if(actionType.equals("renew_pkcsca"))
                    {
                        renewPending = true;
                        caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildFscaRenewRequest(userInfo.getDecodedId(), userInfo.getKey(), csr, commonName, "", "", birthday, certSerial, accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
                    }
                    else if(actionType.equals("upload_pkcsca"))
                    {
                        CGUtils cgUtils = new CGUtils();
                        // Upload signs the server time with the stored certificate opened by pwd.
                        // A null result shows the library error code and stops.
                        String[] signedResult = signTimestamp(cgUtils, pwd);
                        if(signedResult == null)
                        {
                            showErrorCode(cgUtils.GetErrorCode(), "FS_ERROR_" + actionType);
                            return;
                        }
                        String prvKey = cgUtils.GetPrivateKey();
                        CertificateUtils.getCertIssuer(context, accountParams.alias, userInfo.getDecodedId() + "PFX");
                        String newPkcs12String = "";
                        // When the new password differs from the PIN, the private key is
                        // re-encrypted, so the rebuilt PKCS#12 is protected by password alone.
                        if(!password.equals(pwd))
                        {
                            prvKey = cgUtils.ChangeKeyPasswd(prvKey, pwd, password);
                        }
                        byte[] newPkcs12 = cgUtils.ComposePKCS12(prvKey, password, cgUtils.GetCert(), password);
                        newPkcs12String = Base64Utils.encode(newPkcs12);
                        // The upload is sent only when composing ends with error code zero; this
                        // step also clears the upload-pending flag in ACCInfo. The request carries
                        // the PKCS#12 Base64-encoded and then URL-encoded, the signed time text
                        // and the URL-encoded signature.
                        if(cgUtils.GetErrorCode() == 0)
                        {
                            accInfo.setUploadPending(false);
                            String subject = CertHelper.getCn(context, accountParams.alias, userInfo.getDecodedId());
                            caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildFsUploadRequest(userInfo.getDecodedId(), userInfo.getKey(), subject, CertificateUtils.getCertOwner(context, accountParams.alias, userInfo.getDecodedId()), URLEncoder.encode(newPkcs12String), signedResult[0], URLEncoder.encode(signedResult[1]), accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
                        }
                        else
                        {
                            showErrorCode(cgUtils.GetErrorCode(), "FS_ERROR_" + actionType);
                        }
                    }
                    else if(actionType.equals("apply_pkcsca"))
                    {
                        applyPending = true;
                        sendApplyRequest();
                    }
                }
                else
                {
                    caHost.onMessage(accInfo.getMessage("GET_CSR_FAIL"));
                }
            }
        }).start();
    }

    /**
     * Reads the server time as yyyyMMddHHmmss, rebuilds it as "MM/dd HH:mm:ss yyyy", and signs
     * that text with the PKCS#12 stored under the user id plus "CA". The time must format to at
     * least 14 characters, or substring throws. Returns null when the PIN does not open the store,
     * or when the time or signature has one character or less. Otherwise it returns the time text
     * and the signature. The retry count from Properties is passed as the session id.
     */
    private String[] signTimestamp(CGUtils cgUtils, String pin)
    {
        String timeStamp = PrefStore.formatTime(accountParams.serverTime);
        StringBuffer sb = new StringBuffer();
        sb.append(timeStamp.substring(4, 6));
        sb.append("/");
        sb.append(timeStamp.substring(6, 8));
        sb.append(" ");
        sb.append(timeStamp.substring(8, 10));
        sb.append(":");
        sb.append(timeStamp.substring(10, 12));
        sb.append(":");
        sb.append(timeStamp.substring(12, 14));
        sb.append(" ");
        sb.append(timeStamp.substring(0, 4));
        String signData = "";
        byte[] bpkcs12 = CertificateUtils.getCertData(context, accountParams.alias, userInfo.getDecodedId() + "CA");
        if(cgUtils.ParsePKCS12(bpkcs12, pin) == 0)
        {
            String prvKey = cgUtils.GetPrivateKey();
            int sessionID = Properties.getInstance().retryCount;
            signData = cgUtils.Sign(prvKey, pin, cgUtils.GetCert(), cgUtils.GetCACerts(), sb.toString(), "utf-8", sessionID);
        }
        else
        {
            return null;
        }
        if((timeStamp.length() > 1) && (signData.length() > 1))
        {
            return new String[]
            { sb.toString(), signData };
        }
        return null;
    }

    /**
     * UI entry point that remembers the action and buttons, then starts the order dialog. The
     * arrays are kept by reference, so status updates write into the caller's arrays.
     */
    public void startWithButtons(String type, Button[] buttons, boolean[] states)
    {
        this.actionType = type;
        this.buttons = buttons;
        this.buttonEnabled = states;
        inflateOrderView();
    }

    /**
     * Lets status replies drive the buttons without starting an action.
     */
    public void setButtons(Button[] buttons, boolean[] states)
    {
        this.buttons = buttons;
        this.buttonEnabled = states;
    }

    public void setStateListener(ICACallBack.CallBackListener stateListener)
    {
        this.stateListener = stateListener;
    }

    /**
     * Returns an empty string when no certificate is stored. Otherwise it returns the serial and
     * the expiry, each on its own line under its label. The stored expiry is read as
     * yyyyMMddHHmmss and shown as "yyyy/MM/dd HH:mm:ss", so it needs at least 14 characters.
     */
    public String getCertificateInfo()
    {
        StringBuffer infoText = new StringBuffer();

        if(CertificateUtils.isCertAvailable(context, accountParams.alias, userInfo.getDecodedId()))
        {
            StringBuffer expiredDateString = new StringBuffer();
            String expireDate = CertificateUtils.getCertExpireDate(context, accountParams.alias, userInfo.getDecodedId());
            expiredDateString.append(expireDate.substring(0, 4)).append("/").append(
                    expireDate.substring(4, 6)).append("/").append(expireDate.substring(6, 8)).append(" ").append(
                     expireDate.substring(8, 10)).append(":").append(expireDate.substring(10, 12)).append(
                     ":").append(expireDate.substring(12, 14));

            infoText.append("憑證序號：");
            infoText.append("\n");
            infoText.append(CertificateUtils.getCertOwner(context, accountParams.alias, userInfo.getDecodedId()));
            infoText.append("\n");
            infoText.append("憑證到期日：");
            infoText.append("\n");
            infoText.append(expiredDateString.toString());
        }

        return infoText.toString();
    }

    /**
     * Generates an RSA key and a PKCS#10 request for the subject and stores them as an "APPLY"
     * record. The subject gets a "CN=" prefix unless it already contains one, but the record keeps
     * it as given. An empty or null password is replaced by a fixed default. Key length comes from
     * ACCInfo, and SHA 1 selects SHA1 over MD5. Returns the CSR on success, or the key error code
     * as text if key generation fails. Returns an empty string when only the CSR step fails.
     */
    public String generateCsr(Context ctx, String cert_pwd, String subject, int SHA, String userId, String py_n)
    {
        String csr = "";
        String prvKey = "";
        int rsatype = 0;
        ACCInfo info = ACCInfo.getInstance();

        com.miterio.jpki.android.CGUtils cgUtils = new CGUtils();

        String subjectDn = subject;
        if(!subject.contains("CN="))
        {    subjectDn = "CN=" + subject;}
        String csrErrMsg = "";
        boolean result = true;
        if((cert_pwd == null) || cert_pwd.equals(""))
        {
            cert_pwd = "FSCA1234";
        }
        int rsaLength = info.getRsaKeyLength();
        String signMethod = "MD5";
        if(SHA == 1)
        {
            signMethod = "SHA1";
        }
        prvKey = cgUtils.GenerateRSAKey(rsaLength, cert_pwd, rsatype);

        int ercode = cgUtils.GetErrorCode();
        if(ercode == 0)
        {
            csr = cgUtils.CreatePKCS10(prvKey, cert_pwd, subjectDn, signMethod, 0);
            if(cgUtils.GetErrorCode() != 0)
            {
                result = false;
            }
        }
        else
        {
            result = false;
            csrErrMsg = String.valueOf(ercode);
        }
        if(result)
        {
            CertificateInfo certInfo = CertificateInfo.loadOrCreate(ctx, accountParams.alias, userId, "FSCA");
            certInfo.password = cert_pwd;
            certInfo.rsaKey = prvKey;
            certInfo.commonName = subject;
            certInfo.csr = csr;
            certInfo.status = "APPLY";
            CertHelper.insertCert(ctx, certInfo);
            return csr;
        }
        else
        {
            return csrErrMsg;
        }
    }

    /**
     * Removes "CN=" from the common name before sending. The reply goes to the given callback's
     * onData, which is this object in the one call shown.
     */
    public void sendStatusRequest(ICACallBack callback, String userId, String csr, String certSerial)
    {
        String cn = commonName.replace("CN=", "");
        caHost.onResult(callback, TradeRequestBuilder.buildFscaCheckRequest(userId, userInfo.getKey(), csr, certSerial, cn, certNotAfter, accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
    }

    /**
     * As a side effect, sets csr to the stored Base64 CSR record (the id plus "CSR"). csr becomes
     * empty when the user info or its id is missing.
     */
    private boolean hasCsr()
    {
        csr = "";
        if((userInfo != null) && (userInfo.getDecodedId() != null))
        {
            csr = CertificateUtils.getCertBase64(context, accountParams.alias, userInfo.getDecodedId() + "CSR");
        }
        return !csr.equals("");
    }

    /**
     * Reads the PKCS#12 stored under userId and derives certSerial from it. The password is looked
     * up for the decoded user id whatever userId is passed. If parsing fails, the stored owner
     * value stands in. If an exception is thrown, it keeps the owner for userId, posts onComplete
     * after 1500 ms and returns false. Otherwise it returns true only when the serial is longer
     * than two characters.
     */
    private boolean loadCertificate(String userId, CGUtils cgUtils)
    {
        certSerial = "";
        pkcs12Data = CertificateUtils.getCertData(context, accountParams.alias, userId);
        if(pkcs12Data == null)
        {
            return false;
        }
        try
        {
            String password = CertificateUtils.getCertId(context, accountParams.alias, userInfo.getDecodedId());
            if(cgUtils.ParsePKCS12(pkcs12Data, password) == 0)
            {
                certSerial = cgUtils.CertGetSerialNumber(cgUtils.GetCert());
            }
            else
            {
                certSerial = CertificateUtils.getCertOwner(context, accountParams.alias, userInfo.getDecodedId());
            }
        }
        catch(Exception e)
        {
            certSerial = CertificateUtils.getCertOwner(context, accountParams.alias, userId);
            messageHandler.sendEmptyMessageDelayed(1, 1500);
            return false;
        }
        return certSerial.length() > 2;
    }

    /**
     * Parses the PKCS#12 and saves its parts in a CertHelper record and two CertificateUtils
     * records. The record under the user id plus "CA" holds the whole PKCS#12. The one under the
     * user id holds name, password, expiry, serial and key bytes. Callers pass the account alias
     * as userId. Returns false only when parsing fails.
     */
    public boolean importPkcs12(Context ctx, byte[] pkcs12Data, String cert_pwd, String userId)
    {
        com.miterio.jpki.android.CGUtils cgUtils = new CGUtils();
        if(cgUtils.ParsePKCS12(pkcs12Data, cert_pwd) != 0)
        { return false;}
        String[] certInfo = new String[3];
        String cert = cgUtils.GetCert();
        String subject = cgUtils.CertGetSubject(cert);

        certInfo[1] = cgUtils.CertGetSerialNumber(cert);
        certInfo[2] = new SimpleDateFormat("yyyyMMddHHmmss").format(cgUtils.CertGetNotAfter(cert));

        // Subject parts are split on commas. The CN value becomes the common name, and OU values
        // are joined with "@", so "CN=abc, OU=x, OU=y" gives "abc" and "x@y". Without a CN part
        // the name stays null.
        String[] subjects = subject.split(",");
        String orgName = "";
        for(String temp : subjects)
        {
            if(temp.trim().startsWith("CN="))
            {
                certInfo[0] = temp.trim().replace("CN=", "");
            }
            else if(temp.trim().startsWith("OU="))
            {
                if(!orgName.equals(""))
                {
                    orgName = orgName.concat("@");
                }
                orgName = orgName.concat(temp.trim().replace("OU=", ""));
            }
        }
        commonName = certInfo[0];
        String prvKey = cgUtils.GetPrivateKey();
        byte[] rsaKeyBytes = FileStorage.getUtf8Bytes(prvKey);

        CertificateInfo certificateInfo = CertificateInfo.loadOrCreate(ctx, userId, userInfo.getDecodedId(), "FSCA");
        certificateInfo.ou = orgName;
        certificateInfo.commonName = certInfo[0];
        certificateInfo.password = cert_pwd;
        certificateInfo.expirationDate = certInfo[2];
        certificateInfo.serial = certInfo[1];
        certificateInfo.privateKey = rsaKeyBytes;
        CertHelper.insertCert(ctx, certificateInfo);
        CertificateUtils.insertCertRecord(ctx, userId, userInfo.getDecodedId() + "CA", "", "", "", "", pkcs12Data);
        CertificateUtils.insertCertRecord(ctx, userId, userInfo.getDecodedId(), certInfo[0], cert_pwd, certInfo[2], certInfo[1], rsaKeyBytes);
        ACCInfo.getInstance().setCaChecked(true);
        return true;
    }

    /**
     * Maps groups of library error codes to fixed messages. Any other code is shown in parentheses
     * before the configured message for type, so code 42 with type "FS_ERROR_apply_pkcsca" shows
     * "(42)" followed by that message.
     */
    public void showErrorCode(int errCode, String type)
    {
        if(errCode == 5071)
        {
            caHost.onMessage("密碼輸入錯誤");
        }
        else if((errCode == 5010) || (errCode == 5011) || (errCode == 5012) || (errCode == 5013) || (errCode == 5014) || (errCode == 5015))
        {
            caHost.onMessage("憑證已失效");
        }
        else if((errCode == 5020) || (errCode == 5021) || (errCode == 5022) || (errCode == 5023) || (errCode == 5024) || (errCode == 5025) || (errCode == 5026) || (errCode == 5028))
        {
            caHost.onMessage("憑證內容有誤");
        }
        else if((errCode == 5045) || (errCode == 5046))
        {
            caHost.onMessage("憑證規格有誤");
        }
        else if(errCode == 5906)
        {
            caHost.onMessage("無存取權限");
        }
        else
        {
            this.caHost.onMessage("(" + errCode + ")" + accInfo.getMessage(type));
        }
    }

    /**
     * Entry point for replies to requests sent with this callback. A reply with both codes zero is
     * routed by funcID; any other reply shows its message. The host's onComplete is called after
     * whichever branch ran.
     */
    @Override
    public void onData(final Object object)
    {
        TPTelegramData data = (TPTelegramData) object;
        if((data.gatewayCode == 0) && (data.peterCode == 0))
        {
            CGUtils cgUtils = new CGUtils();

            if(data.funcID.equals("FSCACHK"))
            {
                stateCodes = new String[1];
                stateCodes[0] = data.FS_state;
                caDate = data.FS_CADATE;
                // The first two stored fields are used as the private key and its password. They
                // rebuild the PKCS#12 around the certificate from the reply.
                String[] userData = CertificateUtils.getCertFields(context, accountParams.alias, userInfo.getDecodedId());
                String decodeKey = userData[0];
                String decodePassword = userData[1];
                // A certificate in FS_CA, or state 3, is combined with the stored key, saved as a
                // PFX record, imported and registered with a signed time. Any exception here is
                // ignored, so the state handling below still runs.
                if((data.FS_CA.length() > 1) || (data.FS_state.equals("3"))) // 需要import
                {
                    try
                    {
                        byte[] bpkcs12 = cgUtils.ComposePKCS12(decodeKey, decodePassword, data.FS_CA, decodePassword);
                        storePfx(userInfo.getDecodedId(), data.FS_CA, bpkcs12, decodeKey, decodePassword);
                        if(importPkcs12(caHost.getActivity(), bpkcs12, decodePassword, accountParams.alias))
                        {
                            String[] signedResult = signTimestamp(cgUtils, decodePassword);
                            sendSignedRequest(signedResult);
                            userInfo.setCaType("FSCA");
                        }
                    }
                    catch(Exception e)
                    {}
                }
                else if(data.FS_state.equals("4"))
                {
                    // State 4 skips the import. It registers again with a signature made from the
                    // certificate already stored.
                    certRecord.password = CertHelper.getPasswordValue(context, accountParams.alias, userInfo.getDecodedId());
                    decodePassword = CertificateUtils.getCertId(context, accountParams.alias, userInfo.getDecodedId());
                    String[] signedResult = signTimestamp(cgUtils, decodePassword);
                    sendSignedRequest(signedResult);
                }
                else if(data.FS_state.equals("5"))
                {
                }

                // State 0 with a name updates commonName and the record. It also keeps the revoke
                // info that sendApplyRequest sends later.
                if(data.FS_state.equals("0") && !data.FS_CACN.equals(""))
                {
                    commonName = data.FS_CACN;
                    if(certRecord != null)
                    {
                        certRecord.commonName = data.FS_CACN;
                    }
                    revokeInfo = data.FS_REVOKE;
                }
                // Silent mode sends states 0, 1 and 5 to confirmHandler; for other states it only
                // shows the server message. Normal mode refreshes the buttons through
                // statusHandler and also shows any message longer than one character.
                if(silentMode)
                {
                    if(data.FS_state.equals("0") || data.FS_state.equals("1") || data.FS_state.equals("5"))
                    {
                        confirmHandler.obtainMessage(0, data).sendToTarget();
                    }
                    else
                        if(data.FS_MESSAGE.length() > 1)
                        {
                            caHost.onMessage(data.FS_MESSAGE);
                        }
                }
                else
                {
                    statusHandler.obtainMessage(0, data).sendToTarget();
                    if(data.FS_MESSAGE.length() > 1)
                    {
                        caHost.onMessage(data.FS_MESSAGE);
                    }
                }
            }
            else if(data.funcID.equals("FSCAAPPLY") || data.funcID.equals("FSCARENEW"))
            {
                // Apply and renew replies carry the issued certificate in FS_PFX. When no action
                // is set and the object is not silent, the function id fills it in so the error
                // message key gets a suffix.
                if(((actionType == null) || actionType.equals("")) && (!silentMode))
                {
                    if(data.funcID.equals("FSCAAPPLY"))
                    {
                        actionType = "apply_pkcsca";
                    }
                    else if(data.funcID.equals("FSCARENEW"))
                    {
                        actionType = "renew_pkcsca";
                    }
                }
                String[] signedResult = null;
                try
                {
                    String[] userData = CertificateUtils.getCertFields(context, accountParams.alias, userInfo.getDecodedId());
                    String decodeKey = userData[0];
                    String decodePin = userData[1];
                    byte[] bpkcs12 = cgUtils.ComposePKCS12(decodeKey, decodePin, data.FS_PFX, decodePin);
                    // A failed compose refreshes the button state and shows the library error. On
                    // success, the PKCS#12 is saved, imported and used to sign the time for
                    // registration.
                    if(bpkcs12 == null)
                    {
                        statusHandler.sendMessage(statusHandler.obtainMessage(0));
                        showErrorCode(cgUtils.GetErrorCode(), "");
                    }
                    else
                    {
                        if(cgUtils.GetErrorCode() == 0)
                        {
                            storePfx(userInfo.getDecodedId(), data.FS_PFX, bpkcs12, decodeKey, decodePin);
                            if(importPkcs12(caHost.getActivity(), bpkcs12, decodePin, accountParams.alias))
                            {
                                signedResult = signTimestamp(cgUtils, decodePin);
                            }
                        }
                        else
                        {
                            statusHandler.sendMessage(statusHandler.obtainMessage(0));
                            showErrorCode(cgUtils.GetErrorCode(), "");
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Without a signature, the error is shown again under the action's key. The
                // server's own message, when longer than one character, follows in either case.
                if(signedResult != null)
                {
                    sendSignedRequest(signedResult);
                }
                else
                {
                    showErrorCode(cgUtils.GetErrorCode(), "FS_ERROR_" + actionType);
                }
                if(data.FS_MESSAGE.length() > 1)
                {
                    caHost.onMessage(data.FS_MESSAGE);
                }
            }
            else if(data.funcID.equals("FSCAREG"))
            {
                // Registration reply: the action is forced to apply and the stored CSR record is
                // deleted. doneHandler shows the done dialog only when that delete succeeds
                // outside silent mode.
                actionType = "apply_pkcsca";
                if(CertificateUtils.deleteCert(context, accountParams.alias, userInfo.getDecodedId() + "CSR") && !silentMode && (actionType != null))
                {
                    doneHandler.obtainMessage(0, data).sendToTarget();
                }
                if(data.FS_MESSAGE.length() > 1)
                {
                    caHost.onMessage(data.FS_MESSAGE);
                }
                else if(showDone && (actionType != null))
                {
                    caHost.onMessage(accInfo.getMessage("FS_DONE_" + actionType));
                }
            }
            else if(data.funcID.equals("FSUPLOAD"))
            {
                if(data.FS_MESSAGE.length() > 1)
                {
                    caHost.onMessage(data.FS_MESSAGE);
                }
                else
                {
                    caHost.onMessage(accInfo.getMessage("FS_DONE_" + actionType));
                }
            }
        }
        else
        {
            // A failed reply whose message contains the birthday-data error phrase goes back to
            // loginAction.checkPassword so the user can try again. Other failures are shown as
            // messages.
            stateCodes = new String[1];
            stateCodes[0] = data.message;
            if((loginAction != null) && stateCodes[0].contains("生日基本資料有誤"))
            {
                loginAction.checkPassword(userInfo, data.message);
                caHost.onComplete();
            }
            else
            {
                caHost.onMessage(data.message);
            }
        }
        caHost.onComplete();
    }

    /**
     * CA mode 0 fills four buttons in order. Mode 1 has two buttons and takes only the second and
     * third flags, so state "1" enables both and state "5" enables none. Other modes leave the
     * flags as they were.
     */
    private void setButtonStates(boolean b0, boolean b1, boolean b2, boolean b3)
    {
        if(accInfo.getCaMode() == 0)
        {
            buttonEnabled[0] = b0;
            buttonEnabled[1] = b1;
            buttonEnabled[2] = b2;
            buttonEnabled[3] = b3;
        }
        else if(accInfo.getCaMode() == 1)
        {
            buttonEnabled[0] = b1;
            buttonEnabled[1] = b2;
        }
    }

    /**
     * A common name equal to the user id, which is what startCertRequest substitutes for an empty
     * name, is sent as empty. The request also carries the CSR, the revoke info from the last
     * status reply and the birthday.
     */
    private void sendApplyRequest()
    {
        String cn = commonName;
        if(commonName.equals(userInfo.getDecodedId()))
        {
            cn = "";
        }
        caHost.onResult(this, TradeRequestBuilder.buildFscaApplyRequest(userInfo.getDecodedId(), userInfo.getKey(), csr, cn, "", "", revokeInfo, birthday, accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
    }

    /**
     * Imports a certificate through twcalib: loads the library, joins the certificate with the key
     * set under pwd, then reloads the result with pwd. On success, the certificate is stored in
     * both stores for the account alias and token, and "OK" is returned. Each failing step returns
     * the library's text for its error code. "FAIL" comes only from the UTF-8 conversion.
     */
    private String importCertificate(String bPrvKey, String cert, String pwd)
    {
        try
        {
            twcalib twcert = new twcalib();
            int errCode = twcert.Load(caHost.getActivity());
            if(errCode == 0)
            {
                errCode = twcert.ImportCert(bPrvKey, pwd, cert, 4096);
                String signData = twcert.getKeySet();
                if(errCode == 0)
                {
                    errCode = twcert.LoadRSAKey(signData, pwd);
                    if(errCode == 0)
                    {
                        CertificateInfo certInfo = new CertificateInfo();
                        certInfo.reset();
                        certInfo.pid = accountParams.alias;
                        certInfo.uid = accountParams.token;
                        certInfo.commonName = twcert.getCN();
                        certInfo.password = pwd;
                        certInfo.expirationDate = twcert.getNotafter();
                        certInfo.serial = twcert.getHexSN();
                        certInfo.privateKey = signData.getBytes("UTF-8");
                        CertHelper.insertCert(context, certInfo);
                        CertificateUtils.insertCertRecord(context, accountParams.alias, accountParams.token, twcert.getCN(),
                                pwd, twcert.getNotafter(), twcert.getHexSN(), signData.getBytes("UTF-8"));

                        return "OK";
                    }
                    else
                    {
                        return CertificateUtils.getErrorMessage(errCode);
                    }
                }
                else
                {
                    return CertificateUtils.getErrorMessage(errCode);
                }
            }
            else
            {
                return CertificateUtils.getErrorMessage(errCode);
            }
        }
        catch(UnsupportedEncodingException e1)
        {
            return "FAIL";
        }
    }

    /**
     * Saves the composed PKCS#12 bytes, together with the server certificate text and the
     * password, under the user id plus "PFX", and returns the storage result.
     */
    private boolean storePfx(String userId, String certId, byte[] pkcs12Data, String CN, String cert_pwd)
    {
        return CertificateUtils.insertCertRecord(context, accountParams.alias, userId + "PFX", certId, cert_pwd, "", CN, pkcs12Data);
    }

    /**
     * Refreshes certSerial from the stored owner before building the registration request. A null
     * signature sends nothing, and this method shows no message in that case.
     */
    private void sendSignedRequest(final String[] signedResult)
    {
        certSerial = CertificateUtils.getCertOwner(context, accountParams.alias, userInfo.getDecodedId());
        if(signedResult != null)
        {
            caHost.onResult(CertificateApplier.this, TradeRequestBuilder.buildFscaRegRequest(userInfo.getDecodedId(), userInfo.getKey(), signedResult[0],
                    URLEncoder.encode(signedResult[1]), commonName, certSerial, accountParams.brokerCode, accountParams.appCode, accountParams.serverTime));
        }
    }
}
