/*
 * Runs a certificate check, apply, renew and register flow for one user of one site. Requests go
 * out through the host view's onResult, and replies come back through onData on any thread. onData
 * posts each reply to a main-looper Handler, which branches on the reply's funcID and result code.
 * That handler fills the shared caRecord, needId and caParam fields, then reports to an optional
 * CaResultListener, lets a StatusCallback or OrderCallback take over, or shows dialogs on the
 * host. start6, called directly or by the three-argument constructor, must run first. When the
 * server sends a non-empty caParam, sendCheckRequestDialog builds and validates an input dialog
 * from it before applyCa or renewCa runs.
 */
package com.drateto.securities.certificate;

import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.ca.model.LoginView;
import common.DebugFlags;
import app.prefs2.FileStorage;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.parse.Constants;
import app.util.CertHelper;
import app.util.CertificateUtils;
import stockapi.DebugLog;
import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CaOrderHandler implements ICACallBack, ICAOrder {
    /**
     * Setting string from the last CHCACHK reply; when it is non-null and non-empty, apply and
     * renew go through sendCheckRequestDialog instead of being called directly.
     */
    public String caParam;
    /**
     * Set from the ACCInfo singleton in initCaInfo; supplies the broker type and the password
     * input modes read throughout.
     */
    private ACCInfo accInfo;
    public KeyRecord siteInfo;
    public CertificateInfo caRecord;
    /**
     * "Y" adds an id field to the input dialog and requires it to match the user's id; it is set
     * from a CHCACHK reply and must be non-null before sendCheckRequestDialog runs.
     */
    public String needId;
    public UserInfo userInfo;
    /**
     * Set by applyCa and renewCa, then shown when a later CHCAREGCA reply succeeds.
     */
    public String resultMessage = "";
    /**
     * Static, so every instance shares it and the most recent start6 call decides which view gets
     * dialogs and requests.
     */
    public static LoginView host;
    /**
     * When true, a "100" check result goes to the new-certificate branch instead of applying at
     * once; that branch resets it to false.
     */
    public boolean caCheckOn = false;
    /**
     * Rebuilt each time the input dialog opens, in this order: main field, optional confirmation
     * field, optional id field last.
     */
    public List<EditText> inputFields;
    /**
     * Set by a "-10" check result. While it is true, CHCACHK replies bypass the listener and are
     * handled by the dialogs. It is cleared once dialog input is accepted.
     */
    public boolean errorShown = false;
    private TPLoginAction loginAction;
    private ICAOrder.StatusCallback statusHandler;
    private ICAOrder.OrderCallback orderListener;
    private Context appContext;
    public CaResultListener listener;
    /**
     * Bound to the main looper so that every field update and dialog in the reply handling runs on
     * the UI thread, whatever thread called onData.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a TPTelegramData; onData is the only sender here.
            TPTelegramData tpItem = (TPTelegramData) msg.obj;
            // Progress is dismissed for every reply before any branch, so a StatusCallback that
            // takes over starts with no spinner.
            host.dismissProgress();
            Bundle b = new Bundle();
            b.putSerializable("TPTelegramData", tpItem);
            // The StatusCallback gets the first chance with the raw reply in a Bundle; if it
            // returns true, nothing else happens for this message.
            if (CaOrderHandler.this.dispatchStatus(Status.onCaTelegramCallback, CaOrderHandler.this, b)) {
                return true;
            }
            // Both gateway and peter codes must be zero to read the CA result codes; anything else
            // goes to the generic error branch at the end.
            if (tpItem.gatewayCode == 0 && tpItem.peterCode == 0) {
                if (tpItem.funcID.equals("CHCACHK")) {
                    DebugLog.log("CHCACHK return code: " + tpItem.CHT_CODE);
                    // The record and the needId/caParam fields are filled before any branch, so
                    // the later dialogs, apply and save calls use this reply's values.
                    CaOrderHandler.this.caRecord.commonName = tpItem.CHT_CA_MSG;
                    CaOrderHandler.this.caRecord.pid = CaOrderHandler.this.siteInfo.alias;
                    CaOrderHandler.this.caRecord.uid = CaOrderHandler.this.userInfo.getDecodedId();
                    CaOrderHandler.this.needId = tpItem.CHT_NEED_ID;
                    CaOrderHandler.this.caParam = tpItem.CHT_CA_PARAM;
                    // With a listener and no pending "-10" error, the result goes only to the
                    // listener: codes 100 to 104 go to onCaSimpleStatus, and any other code, such
                    // as "200", goes to onCaCheckResult.
                    if (CaOrderHandler.this.listener != null && !CaOrderHandler.this.errorShown) {
                        if (!tpItem.CHT_CODE.equals("100") && !tpItem.CHT_CODE.equals("101") && !tpItem.CHT_CODE.equals("102") && !tpItem.CHT_CODE.equals("103") && !tpItem.CHT_CODE.equals("104")) {
                            CaOrderHandler.this.listener.onCaCheckResult("CHCACHK", tpItem.CHT_CODE, tpItem.CHT_SIMPLE_STATUS);
                        } else {
                            CaOrderHandler.this.listener.onCaSimpleStatus(tpItem.CHT_CODE, tpItem.CHT_SIMPLE_STATUS);
                        }
                    } else if (tpItem.CHT_CODE.equals("100")) {
                        // Code 100: the StatusCallback may take over the apply dialog, with this
                        // handler as payload.
                        if (CaOrderHandler.this.notifyStatusObject(Status.showCaDialog, CaOrderHandler.this)) {
                            return true;
                        }

                        // With the check flag off, apply starts right away and the record is
                        // marked ORDER_CA, even before the server answers.
                        if (!CaOrderHandler.this.caCheckOn) {
                            if (CaOrderHandler.this.caParam != null && !CaOrderHandler.this.caParam.equals("")) {
                                CaOrderHandler.this.sendCheckRequestDialog(CaOrderHandler.this.caParam, "CAApply");
                            } else {
                                CaOrderHandler.this.applyCa(CaOrderHandler.this.userInfo.getDecodedId(), "");
                            }

                            CaOrderHandler.this.caRecord.status = "ORDER_CA";
                        } else {
                            // The flag is cleared first so the next "100" applies directly. The
                            // freshly loaded stored record decides which prompt is shown.
                            CaOrderHandler.this.setCheckCaFlag(false);
                            CertificateInfo certInfo = CaOrderHandler.this.loadCaRecord(CaOrderHandler.this.userInfo);
                            // Only for the two named broker types combined with a stored
                            // certificate of the named type: a confirmation dialog precedes the
                            // apply.
                            if (( CaOrderHandler.this.accInfo.getBrokerType().equals("KTDS") || CaOrderHandler.this.accInfo.getBrokerType().equals("FSC") ) && certInfo.type.equals("TWCA")) {
                                CaOrderHandler.host.createDialogBuilder().setTitle(ACCInfo.getString("MSG_NOTIFICATION")).setMessage(ACCInfo.getString("NEW_CA_DETECT_MSG")).setPositiveButton(ACCInfo.getString("NEW_CA_DETECT_OK"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (CaOrderHandler.this.caParam != null && !CaOrderHandler.this.caParam.equals("")) {
                                            CaOrderHandler.this.sendCheckRequestDialog(CaOrderHandler.this.caParam, "CAApply");
                                        } else {
                                            CaOrderHandler.this.applyCa(CaOrderHandler.this.userInfo.getDecodedId(), "");
                                        }

                                    }
                                }).show();
                            } else {
                                // If the activity is a TPLoginAction and its requestCaApply
                                // returns true, it owns the prompt. Otherwise a two-button dialog
                                // shows CHT_SHOW_MSG, or the localized fallback when that is null
                                // or empty.
                                if (!(CaOrderHandler.this.appContext instanceof TPLoginAction) || !((TPLoginAction) CaOrderHandler.this.appContext).requestCaApply(CaOrderHandler.this.userInfo, tpItem.CHT_SHOW_MSG != null && !tpItem.CHT_SHOW_MSG.equals("") ? tpItem.CHT_SHOW_MSG : ACCInfo.getString("CA_TW_NOT_EXIT"), CaOrderHandler.this.caRecord, CaOrderHandler.this)) {
                                    CaOrderHandler.host.createDialogBuilder().setTitle(ACCInfo.getString("MSG_NOTIFICATION")).setMessage(tpItem.CHT_SHOW_MSG != null && !tpItem.CHT_SHOW_MSG.equals("") ? tpItem.CHT_SHOW_MSG : ACCInfo.getString("CA_TW_NOT_EXIT")).setPositiveButton(ACCInfo.getString("CHTCA_ORDER_OK"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            CaOrderHandler.this.retryApply();
                                        }
                                    }).setNegativeButton(ACCInfo.getString("CHTCA_ORDER_CANCEL"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            CaOrderHandler.host.showMessage(ACCInfo.getString("CHTCA_ORDER_CANCEL_MSG"));
                                        }
                                    }).show();
                                }
                            }
                        }
                    } else if (!tpItem.CHT_CODE.equals("101")) {
                        // Code 101 matches none of these inner branches and so does nothing. Code
                        // 102 asks the user to renew.
                        if (tpItem.CHT_CODE.equals("102")) {
                            // The renew text goes into the same Bundle so that a StatusCallback
                            // handling showCaUpdateDialog receives it.
                            b.putString("CHT_RENEW_MSG", tpItem.CHT_RENEW_MSG);
                            if (CaOrderHandler.this.dispatchStatus(Status.showCaUpdateDialog, CaOrderHandler.this, b)) {
                                return true;
                            }

                            // The status is marked UPDATE_CA before any prompt. The common name is
                            // replaced only when storage holds a non-empty one.
                            CaOrderHandler.this.caRecord.status = "UPDATE_CA";
                            String subjectCN = CertHelper.getCn(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias, CaOrderHandler.this.userInfo.getDecodedId());
                            if (subjectCN != null && !subjectCN.equals("")) {
                                CaOrderHandler.this.caRecord.commonName = subjectCN;
                            }

                            // The renew text from the reply is preferred, falling back to the
                            // stored message. If both are empty, no dialog is shown.
                            String renewMsg = tpItem.CHT_RENEW_MSG != null && !tpItem.CHT_RENEW_MSG.equals("") ? tpItem.CHT_RENEW_MSG : CertHelper.getRenewMessage(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias, CaOrderHandler.this.userInfo.getDecodedId());
                            if (!renewMsg.equals("")) {
                                AlertDialog.Builder dialog = CaOrderHandler.host.createDialogBuilder().setTitle(ACCInfo.getString("CHTCA_UPDATE_TITLE")).setMessage(renewMsg).setPositiveButton(ACCInfo.getString("CHTCA_RENEW_OK"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The renew confirmation picks its input path: a
                                        // login-password prompt in that mode, a
                                        // certificate-password prompt when the genkey input mode
                                        // is 3, and otherwise the setting dialog or a direct
                                        // renew.
                                        if (CaOrderHandler.this.accInfo.isTwcaGenkeyLoginpw()) {
                                            CaOrderHandler.this.promptPassword("LOGINPW");
                                        } else {
                                            if (CaOrderHandler.this.accInfo.getCaGenkeyInputMode() == 3) {
                                                CaOrderHandler.this.promptPassword("CAPW");
                                                return;
                                            }

                                            if (CaOrderHandler.this.caParam != null && !CaOrderHandler.this.caParam.equals("")) {
                                                CaOrderHandler.this.sendCheckRequestDialog(CaOrderHandler.this.caParam, "CAUpdate");
                                            } else {
                                                CaOrderHandler.this.renewCa(CaOrderHandler.this.userInfo.getDecodedId(), "");
                                            }
                                        }

                                    }
                                }).setNegativeButton(ACCInfo.getString("CHTCA_RENEW_CANCEL"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining stores the flag "1" under the key
                                        // alias_id_CAUPDATE before showing the cancel message.
                                        CertificateUtils.saveCertData(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias + "_" + CaOrderHandler.this.userInfo.getDecodedId() + "_CAUPDATE", FileStorage.getUtf8Bytes("1"));
                                        CaOrderHandler.host.showMessage(ACCInfo.getString("CHTCA_UPDATE_CANCEL_MSG"));
                                        dialog.dismiss();
                                    }
                                });
                                // A back-press or outside touch only dismisses the dialog; unlike
                                // the negative button, it stores no flag.
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } else if (tpItem.CHT_CODE.equals("103")) {
                            // Code 103 carries the certificate data in the reply. The record is
                            // saved as REG DONE only when verifyCaData returns true and clearCert
                            // then returns true; clearCert is skipped when verification fails.
                            CaOrderHandler.this.caRecord.cert = tpItem.CHT_CA_DATA;
                            CaOrderHandler.this.caRecord.password = "1234";
                            if (CaOrderHandler.this.verifyCaData(tpItem.CHT_CA_DATA, "1234") && CertHelper.clearCert(CaOrderHandler.this.appContext, CaOrderHandler.this.caRecord.pid, CaOrderHandler.this.caRecord.uid)) {
                                CaOrderHandler.this.caRecord.csr = "";
                                CaOrderHandler.this.caRecord.status = "REG DONE";
                                CaOrderHandler.this.saveRecord(CaOrderHandler.this.caRecord);
                                // The user's CA code is taken from the owner of the stored
                                // certificate for this site.
                                String subjects = CertificateUtils.getCertOwner(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias, CaOrderHandler.this.siteInfo.token);
                                CaOrderHandler.this.userInfo.setCaCode(subjects);
                            }
                        } else if (tpItem.CHT_CODE.equals("104")) {
                            // Code 104 only marks the record OPEN_CA, with no UI.
                            CaOrderHandler.this.caRecord.status = "OPEN_CA";
                        } else if (tpItem.CHT_CODE.equals("200")) {
                            // Code 200 shows the server's CA message after a fixed prefix.
                            CaOrderHandler.host.showMessage("參數錯誤 : " + tpItem.CHT_CA_MSG);
                        } else if (!tpItem.CHT_CODE.equals("-1")) {
                            // Code -1 is ignored silently. Code -10 marks errorShown and reruns
                            // checkCaData when the user taps OK.
                            if (tpItem.CHT_CODE.equals("-10")) {
                                CaOrderHandler.this.errorShown = true;
                                CaOrderHandler.host.createDialogBuilder().setTitle(ACCInfo.getString("MSG_NOTIFICATION")).setMessage(ACCInfo.getString("(" + tpItem.CHT_CODE + ")" + tpItem.CHT_CA_MSG)).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CaOrderHandler.this.checkCaData();
                                    }
                                }).show();
                            } else {
                                // Any other code shows the code in parentheses followed by the
                                // message, for example "(105)" plus the text.
                                CaOrderHandler.host.showMessage("(" + tpItem.CHT_CODE + ")" + tpItem.CHT_CA_MSG);
                            }
                        }
                    }
                } else if (tpItem.funcID.equals("CHCAREGCA")) {
                    // A CA message longer than one character means the registration failed; a
                    // message of length 0 or 1 counts as success.
                    if (tpItem.CHT_CA_MSG.length() > 1) {
                        if (CaOrderHandler.this.listener != null) {
                            CaOrderHandler.this.listener.onCaError("CHCAREGCA", tpItem.CHT_CA_MSG);
                        } else {
                            CaOrderHandler.host.showMessage(tpItem.CHT_CA_MSG);
                        }
                    } else {
                        // On success the record is cleared, saved and its owner copied to the
                        // user. The message set by applyCa or renewCa is then shown, and
                        // orderListener.onCancel is called.
                        CaOrderHandler.this.caRecord.status = "REG DONE";
                        if (CertHelper.clearCert(CaOrderHandler.this.appContext, CaOrderHandler.this.caRecord.pid, CaOrderHandler.this.caRecord.uid)) {
                            CaOrderHandler.this.caRecord.csr = "";
                            CaOrderHandler.this.caRecord.status = "REG DONE";
                            CaOrderHandler.this.saveRecord(CaOrderHandler.this.caRecord);
                            String subjects = CertificateUtils.getCertOwner(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias, CaOrderHandler.this.siteInfo.token);
                            CaOrderHandler.this.userInfo.setCaCode(subjects);
                        }

                        CaOrderHandler.host.showMessage(CaOrderHandler.this.resultMessage);
                        if (CaOrderHandler.this.listener != null) {
                            CaOrderHandler.this.listener.onCaMessage(CaOrderHandler.this.resultMessage);
                        }

                        if (CaOrderHandler.this.orderListener != null) {
                            CaOrderHandler.this.orderListener.onCancel();
                        }
                    }
                } else if (tpItem.funcID.equals("CHCAAPPLY")) {
                    DebugLog.log("CHCAAPPLY return code: " + tpItem.CHT_CODE);
                    // Code 0 stores the returned certificate; register and CA-type steps run only
                    // when verification passes. The listener and orderListener are told in either
                    // case.
                    if (tpItem.CHT_CODE.equals("0")) {
                        CaOrderHandler.this.caRecord.cert = tpItem.CHT_CA_MSG;
                        if (CaOrderHandler.this.verifyCaData(CaOrderHandler.this.caRecord.cert, CaOrderHandler.this.caRecord.password)) {
                            CaOrderHandler.this.sendRegisterRequest();
                            CaOrderHandler.this.userInfo.setCaType("CHCA");
                        }

                        if (CaOrderHandler.this.listener != null) {
                            CaOrderHandler.this.listener.onCaApplyDone();
                        }

                        if (CaOrderHandler.this.orderListener != null) {
                            CaOrderHandler.this.orderListener.onCancel();
                        }
                    } else if (tpItem.CHT_CODE.equals("-10")) {
                        // Code -10: the StatusCallback sees caApplyFailed with the message as
                        // payload. If it does not take it, the error is reported and the apply
                        // path is reopened.
                        if (CaOrderHandler.this.notifyStatusObject(Status.caApplyFailed, tpItem.CHT_CA_MSG)) {
                            return true;
                        }

                        if (CaOrderHandler.this.listener != null) {
                            CaOrderHandler.this.listener.onCaError("CHCAAPPLY", tpItem.CHT_CA_MSG);
                        } else {
                            CaOrderHandler.host.showMessage(tpItem.CHT_CA_MSG);
                        }

                        if (CaOrderHandler.this.caParam != null && !CaOrderHandler.this.caParam.equals("")) {
                            CaOrderHandler.this.sendCheckRequestDialog(CaOrderHandler.this.caParam, "CAApply");
                        } else {
                            CaOrderHandler.this.applyCa(CaOrderHandler.this.userInfo.getDecodedId(), "");
                        }
                    } else if (CaOrderHandler.this.listener != null) {
                        CaOrderHandler.this.listener.onCaError("CHCAAPPLY", tpItem.CHT_CA_MSG);
                    } else {
                        CaOrderHandler.this.notifyFailure(Status.caApplyFailed, tpItem.CHT_CA_MSG);
                    }
                } else if (tpItem.funcID.equals("CHCARENEW")) {
                    DebugLog.log("CHCARENEW return code: " + tpItem.CHT_CODE);
                    if (tpItem.CHT_CODE.equals("0")) {
                        // Any exception thrown while storing, verifying or notifying is replaced
                        // by a fixed renew-failure message sent to the listener or notifyFailure.
                        try {
                            CaOrderHandler.this.caRecord.cert = tpItem.CHT_CA_MSG;
                            if (CaOrderHandler.this.verifyCaData(CaOrderHandler.this.caRecord.cert, CaOrderHandler.this.caRecord.password)) {
                                CaOrderHandler.this.sendRegisterRequest();
                                CaOrderHandler.this.userInfo.setCaType("CHCA");
                            }

                            if (CaOrderHandler.this.listener != null) {
                                CaOrderHandler.this.listener.onCaRenewDone();
                            }

                            if (CaOrderHandler.this.orderListener != null) {
                                CaOrderHandler.this.orderListener.onCancel();
                            }
                        } catch (Exception e) {
                            String status = "憑證展期失敗,請重新確認憑證狀態!";
                            if (CaOrderHandler.this.listener != null) {
                                CaOrderHandler.this.listener.onCaError("CHCARENEW", status);
                            } else {
                                CaOrderHandler.this.notifyFailure(Status.caReNewFailed, status);
                            }
                        }
                    } else if (tpItem.CHT_CODE.equals("-10")) {
                        // Unlike the apply branch, a renew "-10" offers no StatusCallback hook
                        // before reporting and reopening the renew path.
                        if (CaOrderHandler.this.listener != null) {
                            CaOrderHandler.this.listener.onCaError("CHCARENEW", tpItem.CHT_CA_MSG);
                        } else {
                            CaOrderHandler.this.notifyFailure(Status.caReNewFailed, tpItem.CHT_CA_MSG);
                        }

                        if (CaOrderHandler.this.caParam != null && !CaOrderHandler.this.caParam.equals("")) {
                            CaOrderHandler.this.sendCheckRequestDialog(CaOrderHandler.this.caParam, "CAUpdate");
                        } else {
                            CaOrderHandler.this.renewCa(CaOrderHandler.this.userInfo.getDecodedId(), "");
                        }
                    } else if (CaOrderHandler.this.listener != null) {
                        CaOrderHandler.this.listener.onCaError("CHCARENEW", tpItem.CHT_CA_MSG);
                    } else {
                        CaOrderHandler.this.notifyFailure(Status.caReNewFailed, tpItem.CHT_CA_MSG);
                    }
                }
            } else {
                // Transport failure: the reply's own funcID and message are reported, or
                // caGetFailed goes through notifyFailure.
                if (CaOrderHandler.this.listener != null) {
                    CaOrderHandler.this.listener.onCaError(tpItem.funcID, tpItem.message);
                } else {
                    CaOrderHandler.this.notifyFailure(Status.caGetFailed, tpItem.message);
                }
            }

            // Always returns true, so the Handler treats every message as consumed.
            return true;
        }
    });
    /**
     * Opens the project date picker on the host activity, starting at 1980-01-01 (month 0 is
     * January). Each change is stored and written into the first input field.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(5, -1);
            (new DatePickerDialog2(CaOrderHandler.host.getActivity(), new DatePickerDialog2.OnDateSelectedListener() {
                public void onDateChanged(CustomDatePicker datePicker, int year, int month, int dayOfMonth) {
                    CaOrderHandler.this.pickedYear = year;
                    CaOrderHandler.this.pickedMonth = month;
                    CaOrderHandler.this.pickedDay = dayOfMonth;
                    CaOrderHandler.this.updateDateText();
                }
            }, 1980, 0, 1)).show();
        }
    };
    /**
     * The month is zero-based, as the picker delivers it; updateDateText adds one.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /**
     * Leaves every field unset; start6 must be called before any other method.
     */
    public CaOrderHandler() {
    }

    public CaOrderHandler(LoginView host, UserInfo user, KeyRecord site) {
        this.start6(host, user, site);
    }

    /**
     * Returns this for chaining; the argument is not stored.
     */
    @Override
    public ICAOrder setCheckCa(boolean enabled) {
        return this;
    }

    /**
     * Returns this for chaining; the argument is not stored.
     */
    @Override
    public ICAOrder setCaType(int type) {
        return this;
    }

    @Override
    public ICAOrder start6(LoginView view, UserInfo user, KeyRecord site) {
        // host, user and site are stored before initCaInfo because that method reads appContext,
        // siteInfo and userInfo.
        host = view;
        this.userInfo = user;
        this.siteInfo = site;
        this.appContext = view.getActivity();
        this.initCaInfo();
        return this;
    }

    public CertificateInfo loadCaRecord(UserInfo user) {
        // Loads or creates the stored record, then overwrites each field from the CertHelper store
        // keyed by site alias and decoded user id. status comes from getCaType.
        CertificateInfo info = CertificateInfo.loadOrCreate(this.appContext, this.siteInfo.alias, user.getDecodedId(), "CHCA");
        info.commonName = CertHelper.getCn(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.password = CertHelper.getPasswordValue(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.expirationDate = CertHelper.getExpirationDate(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.serial = CertHelper.getSerialNumber(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.privateKey = CertHelper.getKeyBytes(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.csr = CertHelper.getCsr(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.cert = CertHelper.getCert(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.rsaKey = CertHelper.getRsaKey(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.pfx = CertHelper.getPfx(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.type = CertHelper.getCertType(this.appContext, this.siteInfo.alias, user.getDecodedId());
        info.status = CertHelper.getCaType(this.appContext, this.siteInfo.alias, user.getDecodedId());
        return info;
    }

    public void initCaInfo() {
        // Loads the singleton and the record. When a stored serial exists, saveCert copies it to
        // the database, and a false result shows an error message. The stored type then sets the
        // old-CA flag on accInfo.
        this.accInfo = ACCInfo.getInstance();
        this.caRecord = CertificateInfo.loadOrCreate(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId(), "CHCA");
        if (!CertHelper.getSerial(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId()).equals("") && !CertHelper.saveCert(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId())) {
            host.showMessage("Save old data to DB Error");
        }

        if (CertHelper.getCaType(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId()).equals("Old CA")) {
            this.accInfo.setOldCA(true);
        } else {
            this.accInfo.setOldCA(false);
        }

    }

    /**
     * Returns the result of CertHelper.insertCert.
     */
    public boolean saveRecord(CertificateInfo info) {
        return CertHelper.insertCert(this.appContext, info);
    }

    public void setListener(CaResultListener listener) {
        this.listener = listener;
    }

    public ICAOrder setOrderListener(ICAOrder.OrderCallback listener) {
        this.orderListener = listener;
        return this;
    }

    public ICAOrder setStatusHandler(ICAOrder.StatusCallback handler) {
        this.statusHandler = handler;
        return this;
    }

    public ICAOrder setLoginAction(TPLoginAction action) {
        this.loginAction = action;
        return this;
    }

    /**
     * Uses this handler as the payload.
     */
    private boolean notifyStatus(Status status) {
        return this.dispatchStatus(status, this, (Bundle)null);
    }

    private boolean notifyStatusObject(Status status, Object payload) {
        return this.dispatchStatus(status, payload, (Bundle)null);
    }

    /**
     * Returns false when no StatusCallback is set, so every caller falls back to its default
     * handling.
     */
    private boolean dispatchStatus(Status status, Object payload, Bundle data) {
        return this.statusHandler != null ? this.statusHandler.onStatusChanged(status, payload, data) : false;
    }

    private boolean notifyFailure(Status status, String message) {
        // The OrderCallback gets the first chance; the host shows the message only when no
        // callback is set or it returns false.
        boolean handled = this.orderListener != null ? this.orderListener.onStatusMessage(status, message) : false;
        if (!handled) {
            host.showMessage(message);
        }

        return handled;
    }

    public void setCheckCaFlag(boolean checked) {
        this.caCheckOn = checked;
    }

    @Override
    public void onData(Object object) {
        // Wraps the reply in a message with what 0; the Handler runs it on the main thread.
        this.handler.sendMessage(this.handler.obtainMessage(0, object));
    }

    public void renewCa(String id, String mp) {
        // Progress and resultMessage are set on the calling thread before the worker starts. The
        // worker posts its outcome back through the Handler, because notifyFailure shows UI.
        host.showProgress("憑證資料展期中,請稍後...");
        this.resultMessage = "憑證展期成功！";
        (new Thread(new Runnable() {
            public void run() {
                int value = Constants.ZERO;
                CaOrderHandler.this.handler.post(new Runnable() {
                    public void run() {
                        CaOrderHandler.this.notifyFailure(Status.caReNewFailed, ACCInfo.getString("GET_CSR_FAIL"));
                    }
                });
            }
        })).start();
    }

    public void applyCa(String id, String mp) {
        // Shows progress and sets the success text later shown by a CHCAREGCA reply, then starts a
        // worker thread.
        host.showProgress("憑證申請中,請稍候...");
        this.resultMessage = "憑證申請成功！";
        (new Thread(new Runnable() {
            public void run() {
                int value = Constants.ZERO;
            }
        })).start();
    }

    private void sendRegisterRequest() {
        // Serial and common name are read from storage, not from caRecord. The request goes
        // through host.onResult with this as callback, so the CHCAREGCA reply comes back through
        // onData.
        String serial = CertHelper.getSerialNumber(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId());
        String commonName = CertHelper.getCn(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId());
        host.onResult(this, TradeRequestBuilder.buildChcaRegRequest(this.siteInfo.secret, this.siteInfo.label, this.siteInfo.hint, this.siteInfo.timestamp, this.userInfo.getDecodedId(), this.userInfo.getKey(), commonName, serial));
    }

    // The HiSecure certificate operations are not implemented here; these always return null.
    public static String queryCaCertInfo(Context appContext, String alias, String uid, String password) {
        FileStorage.decodeUtf8Trimmed(CertHelper.getPfx(appContext, alias, uid));
        CertHelper.getPasswordValue(appContext, alias, uid);
        int value = Constants.ZERO;
        if (DebugFlags.isEnabled()) {
            Log.e("CHT-HiSecureJava", "not implement");
        }
        return null;
    }

    public static String clearCaData(Context appContext, CertificateInfo info) {
        FileStorage.decodeUtf8Trimmed(CertHelper.getPfx(appContext, info.pid, info.uid));
        int value = Constants.ZERO;
        if (DebugFlags.isEnabled()) {
            Log.e("CHT-HiSecureJava", "not implement");
        }
        return null;
    }

    public static String queryCaStatus(Context appContext, String alias, String uid, String password) {
        FileStorage.decodeUtf8Trimmed(CertHelper.getPfx(appContext, alias, uid));
        CertHelper.getPasswordValue(appContext, alias, uid);
        int value = Constants.ZERO;
        if (DebugFlags.isEnabled()) {
            Log.e("CHT-HiSecureJava", "not implement");
        }
        return null;
    }

    /**
     * Same lookups as queryCaStatus, but logs nothing.
     */
    public static String resetCaState(Context appContext, String alias, String uid) {
        FileStorage.decodeUtf8Trimmed(CertHelper.getPfx(appContext, alias, uid));
        CertHelper.getPasswordValue(appContext, alias, uid);
        int value = Constants.ZERO;
        return null;
    }

    private boolean verifyCaData(String cert, String password) {
        int value = Constants.ZERO;
        return false;
    }

    public void retryApply() {
        // Uses the same choice as the check handler: the setting dialog when caParam is non-empty,
        // otherwise a direct apply with an empty second argument.
        if (this.caParam != null && !this.caParam.equals("")) {
            this.sendCheckRequestDialog(this.caParam, "CAApply");
        } else {
            this.applyCa(this.userInfo.getDecodedId(), "");
        }

    }

    public void checkCaData() {
        // Reloads the stored record and shows progress, then chooses what to send. With a stored
        // certificate, any other broker or type sends full details. One of the two brokers with
        // that certificate type sends only the id. With no stored certificate, only the serial and
        // CSR go out.
        CertificateInfo info = this.loadCaRecord(this.userInfo);
        host.showProgress("憑證資料檢查中,請稍後...");
        if (CertHelper.hasCertificate(this.appContext, this.siteInfo.alias, this.userInfo.getDecodedId())) {
            if (!this.accInfo.getBrokerType().equals("KTDS") && !this.accInfo.getBrokerType().equals("FSC") || !info.type.equals("TWCA")) {
                this.sendCheckRequest(this, info.uid, info.commonName, info.serial, info.csr, info.expirationDate);
            } else {
                this.sendCheckRequest(this, info.uid, "", "", "", "");
            }
        } else {
            this.sendCheckRequest(this, info.uid, "", info.serial, info.csr, "");
        }

    }

    private void sendCheckRequest(ICACallBack cb, String id, String commName, String serial, String csr, String expireDate) {
        // The startCaCheck notice is sent, but its result is ignored; the request is always sent,
        // and the reply returns through cb.onData.
        this.notifyStatus(Status.startCaCheck);
        host.onResult(cb, TradeRequestBuilder.buildChcaChkRequest(this.siteInfo.secret, this.siteInfo.hint, this.siteInfo.label, this.siteInfo.timestamp, id, this.userInfo.getKey(), csr, serial, commName, expireDate));
    }

    private void promptPassword(final String mp) {
        // The field is digits-only when the CA password input type is 1, and always masked.
        final EditText input = new EditText(host.getActivity());
        if (this.accInfo.getCaPwInputType() == 1) {
            input.setKeyListener(PrefStore.getDigitsKeyListener());
        }
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        String message;
        if (mp.equals("CAPW")) {
            message = "請輸入憑證密碼";
        } else {
            message = "請輸入登入密碼";
        }

        host.createDialogBuilder().setTitle(message).setView(input).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // LOGINPW compares against the first user's getMp. CAPW compares against the
                // stored certificate password of the current user. Both then renew with the first
                // user's id. A mismatch reopens the prompt and shows an alert.
                UserInfo user = UserGroup.getInstance().getUserAt(0);
                if (mp.equals("LOGINPW") && input.getText().toString().equals(user.getMp())) {
                    CaOrderHandler.host.showProgress("憑證展期中,請稍候!");
                    CaOrderHandler.this.renewCa(user.getDecodedId(), input.getText().toString());
                } else if (mp.equals("CAPW") && input.getText().toString().equals(CertHelper.getPasswordValue(CaOrderHandler.this.appContext, CaOrderHandler.this.siteInfo.alias, UserGroup.getInstance().getCurrentUser().getDecodedId()))) {
                    CaOrderHandler.host.showProgress("憑證展期中,請稍候!");
                    CaOrderHandler.this.renewCa(user.getDecodedId(), input.getText().toString());
                } else {
                    CaOrderHandler.this.promptPassword(mp);
                    CaOrderHandler.host.showMessage(ACCInfo.getString("CHTCA_GENKEY_LOGINPW_ALETR_MSG"));
                }

            }
        }).setNegativeButton(ACCInfo.getString("CANCEL"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    public void sendCheckRequestDialog(final String settingString, final String function) {
        // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater)host.getActivity().getSystemService("layout_inflater");
        View layout = inflater.inflate(LayoutIds.dialog_chcachk_pw, null, false);
        // Parses the setting string each time, so any retry rebuilds the dialog from the same
        // string.
        final CaOrderHandler.CaCheckDialogSettings config = this.parseCheckDialogSetting(settingString);
        ((TextView) layout.findViewById(ViewIds.content)).setText(config.message);
        ((EditText) layout.findViewById(ViewIds.main_check_box)).setHint(config.hint);
        this.inputFields = new ArrayList<>();
        this.inputFields.add(((EditText)layout.findViewById(ViewIds.main_check_box)));
        // When the raw setting contains either date keyword, the main field opens the date picker
        // on tap. It is selectable with raw input type 1 (plain text class) and filled by
        // updateDateText.
        if (settingString.contains("生日") || settingString.contains("年月日")) {
            EditText tmpField = this.inputFields.get(0);
            tmpField.setOnClickListener(this.dateClickListener);
            tmpField.setRawInputType(1);
            tmpField.setTextIsSelectable(true);
        }

        // Type 2 adds a confirmation field; otherwise the block is hidden (8 is View.GONE).
        if (config.type == 2) {
            ((EditText) layout.findViewById(ViewIds.sub_check_box)).setHint(config.subHint);
            this.inputFields.add(((EditText)layout.findViewById(ViewIds.sub_check_box)));
        } else {
            layout.findViewById(ViewIds.sub_check_block).setVisibility(8);
        }
        EditText idField = null;
        if (!this.needId.equals("Y")) {
            layout.findViewById(ViewIds.sub_check_id).setVisibility(8);
        } else {
            idField = (EditText) layout.findViewById(ViewIds.sub_checkid_box);
            this.inputFields.add(idField);
        }

        // Input types: 4097 is text with all caps for the id, 129 is a hidden password, and 145 is
        // a visible password, used only when type is 0.
        Iterator<EditText> iterator = this.inputFields.iterator();

        while(iterator.hasNext()) {
            EditText field = iterator.next();
            if (idField != null && field == idField) {
                field.setInputType(4097);
            } else if (config.type != 0) {
                field.setInputType(129);
            } else {
                field.setInputType(145);
            }
        }

        // A TPLoginAction activity may take over with the parsed title; otherwise a non-cancelable
        // dialog is shown.
        if (!(this.appContext instanceof TPLoginAction) || !((TPLoginAction)this.appContext).requestCaApply(this.userInfo, config.title, this.caRecord, this)) {
            host.createDialogBuilder().setTitle(config.title).setView(layout).setCancelable(false).setPositiveButton(ACCInfo.getString("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // With an id field, the last field, uppercased, must equal the decoded id
                    // before lengths are checked. The typed id and the first field are then passed
                    // to apply or renew. Each failure reopens the dialog with a toast, and the
                    // earlier input is lost.
                    if (CaOrderHandler.this.needId.equals("Y")) {
                        if (CaOrderHandler.this.inputFields.get(CaOrderHandler.this.inputFields.size() - 1).getText().toString().toUpperCase().equals(CaOrderHandler.this.userInfo.getDecodedId())) {
                            if (CaOrderHandler.this.isInputLengthValid(config.lengthRange[0], config.lengthRange[1])) {
                                CaOrderHandler.this.errorShown = false;
                                if ("CAApply".equals(function)) {
                                    CaOrderHandler.this.applyCa(CaOrderHandler.this.inputFields.get(CaOrderHandler.this.inputFields.size() - 1).getText().toString(), CaOrderHandler.this.inputFields.get(0).getText().toString());
                                } else {
                                    CaOrderHandler.this.renewCa(CaOrderHandler.this.inputFields.get(CaOrderHandler.this.inputFields.size() - 1).getText().toString(), CaOrderHandler.this.inputFields.get(0).getText().toString());
                                }
                            } else {
                                CaOrderHandler.this.sendCheckRequestDialog(settingString, function);
                                Toast.makeText(CaOrderHandler.host.getActivity(), ACCInfo.getString("CHTCA_LENGTH_UNMATCH") + "(" + config.lengthRange[0] + " ~ " + config.lengthRange[1] + ")", 0).show();
                            }
                        } else {
                            CaOrderHandler.this.sendCheckRequestDialog(settingString, function);
                            Toast.makeText(CaOrderHandler.host.getActivity(), ACCInfo.getString("CHTCA_DATA_UNMATCH"), 0).show();
                        }
                    } else if (CaOrderHandler.this.isInputLengthValid(config.lengthRange[0], config.lengthRange[1])) {
                        CaOrderHandler.this.errorShown = false;
                        if ("CAApply".equals(function)) {
                            CaOrderHandler.this.applyCa(CaOrderHandler.this.userInfo.getDecodedId(), CaOrderHandler.this.inputFields.get(0).getText().toString());
                        } else {
                            CaOrderHandler.this.renewCa(CaOrderHandler.this.userInfo.getDecodedId(), CaOrderHandler.this.inputFields.get(0).getText().toString());
                        }
                    } else {
                        // The failure message is chosen in order: an empty first field, or an
                        // empty second field for type 2, gives the empty-password message; type 2
                        // fields that differ give the mismatch toast; anything else gives the
                        // length range. The dialog is reopened in every case.
                        if (!CaOrderHandler.this.inputFields.get(0).getText().toString().equals("") && (config.type != 2 || !CaOrderHandler.this.inputFields.get(1).getText().toString().equals(""))) {
                            if (config.type == 2 && !CaOrderHandler.this.inputFields.get(0).getText().toString().equals(CaOrderHandler.this.inputFields.get(1).getText().toString())) {
                                Toast.makeText(CaOrderHandler.host.getActivity(), ACCInfo.getString("CHTCA_PW_UNMATCH"), 0).show();
                            } else {
                                Toast.makeText(CaOrderHandler.host.getActivity(), ACCInfo.getString("CHTCA_LENGTH_UNMATCH") + "(" + config.lengthRange[0] + " ~ " + config.lengthRange[1] + ")", 0).show();
                            }
                        } else {
                            CaOrderHandler.host.showMessage(ACCInfo.getString("CHTCA_PW_EMPTY"));
                        }

                        CaOrderHandler.this.sendCheckRequestDialog(settingString, function);
                    }

                }
            }).setNegativeButton(ACCInfo.getString("CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A StatusCallback handling cancelCaApply keeps the dialog and progress as
                    // they are; otherwise both are dismissed.
                    if (!CaOrderHandler.this.notifyStatus(Status.cancelCaApply)) {
                        CaOrderHandler.host.dismissProgress();
                        dialog.dismiss();
                    }

                }
            }).show();
        }
    }

    // Setting format: type@min,max@mode@title|message|hint[|subHint]
    private CaOrderHandler.CaCheckDialogSettings parseCheckDialogSetting(String setting) {
        CaOrderHandler.CaCheckDialogSettings instance = new CaOrderHandler.CaCheckDialogSettings();

        try {
            // Needs exactly four @-parts. For example, "2@6,12@1@T|M|H|S" gives type 2,
            // lengthRange {6,12}, checkMode 100, title T, message M, hint H and subHint S. A
            // failure is printed and swallowed, so fields set before it keep their values and
            // lengthRange may stay null.
            String[] tmpList = setting.split("@");
            if (tmpList.length != 4) {
                throw new Exception("CHT CA Checking Dialog setting parse failed!");
            } else {
                instance.type = Integer.valueOf(tmpList[0]);
                String[] tmplengthList = tmpList[1].split(",");
                instance.lengthRange = new int[tmplengthList.length];

                for(int i = 0; i < tmplengthList.length; ++i) {
                    instance.lengthRange[i] = Integer.valueOf(tmplengthList[i]);
                }

                // Mode "1" maps to 100 and "2" to 102; any other value fails the parse.
                if (tmpList[2].equals("1")) {
                    instance.checkMode = 100;
                } else {
                    if (!tmpList[2].equals("2")) {
                        throw new Exception("CHT CA Checking Dialog setting parse failed!");
                    }

                    instance.checkMode = 102;
                }

                // The pipe is escaped because split takes a regex.
                String[] splitList = tmpList[3].split("\\|");
                instance.title = splitList[0];
                instance.message = splitList[1];
                instance.hint = splitList[2];
                if (instance.type == 2) {
                    instance.subHint = splitList[3];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return instance;
    }

    private boolean isInputLengthValid(int min, int max) {
        // Returns false when there are no fields. Every field, the id field included, must have a
        // length within [min, max] inclusive. For example, with min 6, max 12, no id field and
        // fields "abc123" and "abc123", the result is true.
        boolean res = false;
        if (this.inputFields != null && this.inputFields.size() > 0) {
            res = true;
            Iterator<EditText> iterator = this.inputFields.iterator();

            while(iterator.hasNext()) {
                EditText field = iterator.next();
                if (field.getText().length() < min || field.getText().length() > max) {
                    return false;
                }
            }

            // With two fields and needId "Y", the second field is the id, so no match is required.
            // Without an id, both fields are a password and its confirmation and must be equal.
            // With three fields, the first two are a password and its confirmation and must be equal.
            if (this.inputFields.size() == 3 && !this.inputFields.get(0).getText().toString().equals(this.inputFields.get(1).getText().toString())) {
                return false;
            }

            if (this.inputFields.size() == 2) {
                if (this.needId.equals("Y")) {
                    return true;
                }

                if (!this.inputFields.get(0).getText().toString().equals(this.inputFields.get(1).getText().toString())) {
                    return false;
                }
            }
        }

        return res;
    }

    private void updateDateText() {
        // Builds yyyyMMdd with zero padding. For example, 1990, month 2 and day 5 become
        // "19900305". It writes into the first input field, so inputFields must already exist.
        StringBuilder info = (new StringBuilder()).append(this.pickedYear).append(this.pickedMonth + 1 < 10 ? "0" + (this.pickedMonth + 1) : this.pickedMonth + 1).append(this.pickedDay < 10 ? "0" + this.pickedDay : this.pickedDay);
        this.inputFields.get(0).setText(info.toString());
    }

    /**
     * When set, it receives most outcomes in place of the host's dialogs and messages.
     */
    public interface CaResultListener {
        void onCaCheckResult(String funcId, String code, String simpleStatus);

        void onCaSimpleStatus(String code, String simpleStatus);

        void onCaError(String funcId, String message);

        void onCaApplyDone();

        void onCaRenewDone();

        void onCaMessage(String message);
    }

    /**
     * Parsed form of a caParam setting string, as filled by parseCheckDialogSetting; lengthRange
     * holds min at index 0 and max at index 1.
     */
    private class CaCheckDialogSettings {
        String title;
        String message;
        int type;
        int checkMode;
        String hint;
        String subHint;
        int[] lengthRange;
    }
}
