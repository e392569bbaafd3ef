/*
 * Runs the client side of a mobile certificate order for one user and key record: a status check,
 * then apply, renew, upload, or open, and finally registration of the signed certificate. A caller
 * builds the order with the constructor or start6, then calls initOrder. refreshView inflates the
 * input layout, and showInputDialog either picks a password, birthday, or combined dialog or
 * starts runOrderThread directly. That thread builds a CSR or a signed PKCS#12 and passes a
 * request to uiController.onResult with this object as the callback. Replies arrive in onData,
 * which branches on funcID, imports returned certificates, registers them, and posts view work to
 * the Handler fields. Both an optional orderInterceptor and an orderCallback can take over
 * individual steps by returning true.
 */
package com.drateto.securities.certificate;

import app.ca.model.CertificateInfo;
import app.ca.model.KeyRecord;
import app.ca.model.LoginView;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;
import app.util.CertHelper;
import app.util.CertificateUtils;
import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterio.jpki.android.CGUtils;
import com.miterio.codec.Base64Utils;
import com.drateto.securities.model.TPLoginAction;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.TradeRequestBuilder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.phone.login.LoginStateListener;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.CustomDatePicker;
import com.drateto.securities.widget.DatePickerDialog2;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CertificateOrder implements ICACallBack, ICAOrder
{
  /**
   * Static, so it is shared by every order instance. onData reads it: after a check reply with
   * state "2" it opens the account-manager screen, and after an apply or renew reply it opens the
   * user-detail screen. Either path clears it.
   */
  public static boolean awaitingRenewReply;
  private static String lastUploadKey = "0";
  /**
   * Provides the activity, dialog builders, and message display. Its onResult(callback, request)
   * is the only place where requests leave this class, and replies come back through onData.
   */
  public LoginView uiController;
  private Context context;
  private ACCInfo accInfo;
  /**
   * The alias and the user's decoded id together select the local certificate slot used by every
   * CertHelper and CertificateUtils call. secret, hint, and timestamp are appended to each
   * request. timestamp is also the offset that getServerTime adds to the device clock.
   */
  public KeyRecord keyRecord;
  /**
   * When true, onData sends check replies to caCallbackHandler, which shows a confirm dialog. When
   * false, they go to statusHandler, which updates the buttons.
   */
  public boolean silentMode = false;
  public boolean showRegisterResult = false;
  /**
   * applyPending and renewPending are set in runOrderThread just before the request goes out.
   * cancelOrder uses them to choose between deleting and clearing a pending certificate.
   * statusHandler resets all three flags once it has shown the certificate info.
   */
  public boolean applyPending = false;
  public boolean renewPending = false;
  public boolean updatePending = false;
  /**
   * Posted by onData after a registration reply has cleared the pending certificate. It shows the
   * done message for caOrderType. Its OK button sends a new FSCACHK request built from caData, so
   * the buttons reflect the newly registered certificate.
   */
  private Handler confirmHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      CertificateOrder.this.uiController.newDialogBuilder().setTitle("確認訊息")
        .setMessage(ACCInfo.getMessage("FS_DONE_" + CertificateOrder.this.caOrderType))
        .setPositiveButton("確認", 
        new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // A true result means the interceptor handles the status check itself, so no request is
          // built here.
          if (CertificateOrder.this.notifyStatusTo(ICAOrder.Status.startCaCheck, 
            CertificateOrder.this)) return;
          CertificateOrder.this.uiController.onResult(CertificateOrder.this, 
            TradeRequestBuilder.buildFscaCheckRequest(
            CertificateOrder.this.userInfo.getDecodedId(), 
            CertificateOrder.this.userInfo.getKey(), "", 
            CertificateOrder.this.caData.serial, 
            CertificateOrder.this.caData.commonName, 
            CertificateOrder.this.caData.expirationDate, 
            CertificateOrder.this.keyRecord.secret, CertificateOrder.this.keyRecord.hint, CertificateOrder.this.keyRecord.timestamp));
        }
      }).setCancelable(false).show();
    }
  };
  /**
   * These message codes sit above the plain codes 0 to 5 that messageHandler also handles, so the
   * two sets cannot collide.
   */
  private int accountManagerMsg = 11;
  private int userDetailMsg = 12;
  private LoginStateListener loginCallback;
  /**
   * Sent as the password field of apply and renew requests. It is assigned only when the chosen
   * dialog asks for an order password or a birthday, and stays empty otherwise. caData.password is
   * separate and protects the generated key.
   */
  public String password = "";
  /**
   * Copied from FS_PASSTYPE of the last check reply. A value of "1" changes the hint shown in
   * showPasswordDialog.
   */
  public String passType = "";
  /**
   * FS_CADATE from the last check reply, read by refreshView as a yyyyMMddHHmmss string for CHS
   * renewals.
   */
  public String caDate = "";
  /**
   * Set by onData for check states "6" and "7". It makes the password field appear and the typed
   * password get sent with the order.
   */
  public boolean birthdayRequired = false;
  private String checkingMessage = "憑證狀態確認中!";
  /**
   * Filled by the date picker callbacks. birthMonth is zero-based as the picker reports it, and
   * updateBirthdayText adds one.
   */
  private int birthYear;
  private int birthMonth;
  private int birthDay;
  private String birthdayValue = "";
  /**
   * Parallel arrays handed in by initOrder. setButtonStates writes two to four entries depending
   * on the button mode, so the arrays must be at least that long.
   */
  public boolean[] buttonStates = null;
  public Button[] buttons = null;
  /**
   * Receives one onViewEvent per button plus the status text from statusHandler. Every use is
   * null-checked.
   */
  private ICACallBack.CallBackListener stateListener;
  private TextView statusView = null;
  /**
   * The working certificate record. It is loaded in initData, replaced by generateCsr, and filled
   * in by onData and importCertificate before being saved.
   */
  public CertificateInfo caData;
  /**
   * One of "apply_pkcsca", "renew_pkcsca", "upload_pkcsca", or "start_pkcsca". It is also used as
   * the suffix of message keys such as FS_DONE_, FS_FAIL_, and FS_ERROR_, so every value needs
   * matching messages.
   */
  public String caOrderType;
  /**
   * Inflated fresh by each refreshView call. The dialog methods look up their fields in it, so
   * they must run after refreshView.
   */
  public View dialogView;
  /**
   * FS_REVOKE from a check reply with state "0", "6", or "8". It is sent only in the apply
   * request.
   */
  public String revokeReason = "";
  /**
   * Set to 0 when a status check starts and to 1 once the CSR step has succeeded. setCaType can
   * also overwrite it.
   */
  public int orderMode = 0;
  /**
   * Set by refreshView for CHS renewals and by onData for check states "8" and "9". When true,
   * showInputDialog uses the combined password-and-birthday dialog, and cancelOrder deletes rather
   * than clears a CHS renewal.
   */
  public boolean pwdExpired = false;
  public UserInfo userInfo;
  public String birthday = "";
  private EditText birthdayInput;
  /**
   * True once onData finds a stored certificate that is present and not expiring soon. Button mode
   * 4 uses it to enable the third button.
   */
  private boolean caImported = false;
  /**
   * The interceptor is consulted first at nearly every step and can consume it. orderCallback
   * handles cancellation, telegram interception, and failure text.
   */
  private ICAOrder.StatusCallback orderInterceptor;
  private ICAOrder.OrderCallback orderCallback;
  private RefreshListener refreshListener;
  /**
   * caCommonName and caSerial hold FS_CACN and FS_SERIAL from the last check. For CHS they replace
   * caData values when the certificate has expired or the last state was "0".
   */
  public String caCommonName;
  public String caSerial;
  private TPLoginAction loginAction;
  /**
   * FS_state of the most recent check reply. A value of "0" together with the CHS alias makes the
   * server common name win in runOrderThread and importCertificate.
   */
  public String lastState = "";
  /**
   * When set, a registration reply with no message and showRegisterResult off shows the
   * download-done text instead of staying silent.
   */
  private boolean downloadMode = false;

  /**
   * Leaves context, keyRecord, and userInfo null. start6 must be called before any other method,
   * because initData and nearly every method dereference them.
   */
  public CertificateOrder()
  {
  }

  /**
   * Returns "N" when no certificate is stored and "E" when it has expired. Returns "D" when it
   * expires within the CA_CHECK_DATE_RANGE days, and "Y" otherwise, including when the expiry text
   * is missing or shorter than 14 characters. Example: an expiry 1.5 days after server time with a
   * range of 30 gives diffDays 1.5, so the result is "D".
   */
  private String checkCaStatus(UserInfo user)
  {
    String alias = this.keyRecord.alias;
    String id = user.getDecodedId();

    if (CertificateUtils.isCertAvailable(this.context, alias, id) == true) {
      String expire = CertificateUtils.getCertExpireDate(this.context, alias, id);

      // The expiry must be at least yyyyMMddHHmmss long. A shorter or null value skips the date
      // math and reports the certificate as valid.
      if ((expire != null) && (expire.length() > 13))
      {
        // Each field is set separately on a GMT+8 calendar. Milliseconds keep the current time's
        // value, which adds under one second of skew.
        Calendar toDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        toDate.set(Calendar.YEAR, Integer.parseInt(expire.substring(0, 4)));
        // Calendar months are zero-based, so a month text of "07" becomes 6.
        toDate.set(Calendar.MONTH, Integer.parseInt(expire.substring(4, 6)) - 1);
        toDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expire.substring(6, 8)));

        toDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(expire.substring(8, 10)));
        toDate.set(Calendar.MINUTE, Integer.parseInt(expire.substring(10, 12)));
        toDate.set(Calendar.SECOND, Integer.parseInt(expire.substring(12, 14)));

        Calendar fromDate = getServerTime(this.keyRecord.timestamp);
        // 8.64E7 is the number of milliseconds in a day. Example: a gap of 43,200,000 ms gives 0.5
        // days, which is still above zero, so the certificate is not yet expired.
        float diffDays = (toDate.getTime().getTime() - fromDate.getTime().getTime()) / 8.64E+007F;
        if (diffDays <= 0.0F) {
          return "E";
        }
        // The range comes from a message entry and goes through parseInt. A non-numeric entry
        // throws NumberFormatException here.
        if (diffDays <= Integer.parseInt(ACCInfo.getMessage("CA_CHECK_DATE_RANGE"))) {
          return "D";
        }
      }
      return "Y";
    }
    return "N";
  }

  /**
   * Rebuilds the input layout and decides which fields are visible, then hands off to
   * showInputDialog. initOrder calls it, so each validation failure that reruns initOrder reopens
   * a fresh dialog. onStatusChanged calls it as well.
   */
  private void refreshView() {
    this.dialogView = LayoutInflater.from(this.uiController.getActivity()).inflate(LayoutIds.cgca_order, null);

    // Only the CHS alias recomputes pwdExpired here. Other aliases keep whatever onData set from
    // states "8" and "9".
    if (this.keyRecord.alias.equals("CHS"))
    {
      if (this.caOrderType.equals("renew_pkcsca"))
      {
        // Compares caDate from the check reply with server time. If the date has passed, or caDate
        // is missing or shorter than 14 characters, the order is treated as an expired renewal,
        // and the server serial replaces the stored one when present.
        if ((!TextUtils.isEmpty(caDate)) && (caDate.length() > 13))
        {
          Calendar toDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

          toDate.set(Calendar.YEAR, Integer.parseInt(caDate.substring(0, 4)));
          toDate.set(Calendar.MONTH, Integer.parseInt(caDate.substring(4, 6)) - 1);
          toDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(caDate.substring(6, 8)));

          toDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(caDate.substring(8, 10)));
          toDate.set(Calendar.MINUTE, Integer.parseInt(caDate.substring(10, 12)));
          toDate.set(Calendar.SECOND, Integer.parseInt(caDate.substring(12, 14)));

          Calendar fromDate = getServerTime(this.keyRecord.timestamp);
          float diffDays = (toDate.getTime().getTime() - fromDate.getTime().getTime()) / 8.64E+007F;

          // The server common name overrides caData in both the expired and the unexpired branch
          // whenever it is non-empty.
          if (!TextUtils.isEmpty(caCommonName))
            this.caData.commonName = caCommonName;
          if (diffDays <= 0.0F)
          {
            pwdExpired = true;

            if (!TextUtils.isEmpty(caSerial))
              this.caData.serial = caSerial;
          }
          else {
            pwdExpired = false;
          }
        } else {
          pwdExpired = true;

          if (!TextUtils.isEmpty(caCommonName)) {
            this.caData.commonName = caCommonName;
          }
          if (!TextUtils.isEmpty(caSerial)) {
            this.caData.serial = caSerial;
          }
        }
      }
      else
        pwdExpired = false;
    }
    // Input type 129 is text with the password variation, which masks the entry.
    // CharacterFilterWatcher clears the field if a character above 0xFF is typed.
    if (this.pwdExpired) {
      EditText ca_pw = (EditText)this.dialogView.findViewById(ViewIds.ET_CApw);
      ca_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
      ca_pw.setInputType(129);
      ca_pw.requestFocus();

      // Visibility 0 is VISIBLE. The expired case shows the birthday row alongside the password.
      View passVerify_layout = (LinearLayout)this.dialogView.findViewById(ViewIds.cgca_layout_birthday);

      if (passVerify_layout != null) {
        passVerify_layout.setVisibility(0);
      }

      ca_pw.addTextChangedListener(new CharacterFilterWatcher(ca_pw));
    }
    else if ((!this.birthdayRequired) && (ACCInfo.getInstance().isCaBirthdayInput()))
    {
      View passVerify_layout = (LinearLayout)this.dialogView.findViewById(ViewIds.cgca_layout_capw);

      if (passVerify_layout != null) {
        passVerify_layout.setVisibility(8);
      }

      View birthday_layout = (LinearLayout)this.dialogView.findViewById(ViewIds.cgca_layout_birthday);

      if (birthday_layout != null) {
        birthday_layout.setVisibility(0);
      }
    }
    else {
      // The password field is configured only when an order password or a birthday is required.
      // Otherwise the layout keeps its defaults.
      if ((ACCInfo.getInstance().isOrderPasswordInput()) || (birthdayRequired)) {
        EditText ca_pw = (EditText)this.dialogView.findViewById(ViewIds.ET_CApw);
        ca_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ca_pw.setInputType(129);
        ca_pw.requestFocus();

        ca_pw.addTextChangedListener(new CharacterFilterWatcher(ca_pw));
      }
    }

    // Must run after the inflate above, because every dialog it opens reads fields from the new
    // dialogView.
    showInputDialog();
  }

  /**
   * Routes the status to the interceptor with this object as target and no extras. It returns
   * false when no interceptor is set.
   */
  private boolean notifyStatus(ICAOrder.Status status)
  {
    return dispatchToCallback(status, this, null);
  }

  /**
   * Returns {signTime, signature}, or null when the stored PFX cannot be opened with the password
   * or either value is one character or shorter. The server time is reordered from yyyyMMddHHmmss
   * into "MM/dd HH:mm:ss yyyy" and passed as the signing time. It is also returned so the caller
   * can send the same text.
   */
  public String[] signCertificate(CGUtils sign, String password) {
    String timestamp = PrefStore.formatServerTime(this.keyRecord.timestamp);
    StringBuffer signTime = new StringBuffer();
    signTime.append(timestamp.substring(4, 6));
    signTime.append("/");

    signTime.append(timestamp.substring(6, 8));
    signTime.append(" ");

    signTime.append(timestamp.substring(8, 10));
    signTime.append(":");

    signTime.append(timestamp.substring(10, 12));
    signTime.append(":");

    signTime.append(timestamp.substring(12, 14));
    signTime.append(" ");
    signTime.append(timestamp.substring(0, 4));

    // Loads the PKCS#12 stored for this alias and user into the sign object. Callers read
    // GetErrorCode on the same object to report why null came back.
    int err = sign.ParsePKCS12(CertHelper.getPfx(this.context, this.keyRecord.alias, this.userInfo.getDecodedId()), password);
    if (err != 0) {
      return null;
    }
    // The integer passed as Sign's algorithm argument is Properties.retryCount, the same value
    // getKeyLength maps to a hash choice.
    int alg = Properties.getInstance().retryCount;
    String signature = sign.Sign(sign.GetPrivateKey(), password, 
      sign.GetCert(), 
      sign.GetCACerts(), 
      signTime.toString(), "utf-8", alg);

    if ((timestamp.length() > 1) && (signature.length() > 1)) {
      return new String[] { signTime.toString(), signature };
    }
    return null;
  }

  /**
   * Builds a multi-line block with labels and values: the owner text from getCertOwner, the start
   * date, and the expiry formatted as yyyy/MM/dd HH:mm:ss. Returns an empty string when no
   * certificate is stored. Expects the stored expiry to hold at least 14 characters.
   */
  public String buildCaInfoText()
  {
    StringBuffer sb = new StringBuffer();

    if (CertificateUtils.isCertAvailable(this.context, this.keyRecord.alias, this.userInfo.getDecodedId()))
    {
      StringBuffer show2 = new StringBuffer();

      String expireDate = CertificateUtils.getCertExpireDate(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

      show2.append(expireDate.substring(0, 4)).append("/").append(expireDate.substring(4, 6)).append("/").append(expireDate.substring(6, 8)).append(" ").append(expireDate.substring(8, 10)).append(":").append(expireDate.substring(10, 12)).append(":").append(expireDate.substring(12, 14));

      sb.append("憑證序號：");
      sb.append("\n");

      sb.append(CertificateUtils.getCertOwner(this.context, this.keyRecord.alias, this.userInfo.getDecodedId()));
      sb.append("\n");

      sb.append("憑證起始日：");
      sb.append("\n");

      sb.append(formatStartDate(this.keyRecord.alias, this.userInfo.getDecodedId()));
      sb.append("\n");

      sb.append("憑證到期日：");
      sb.append("\n");

      sb.append(show2.toString());
    }

    return sb.toString(); }

  /**
   * Receives check replies from onData when silent mode is off, and an empty message from
   * importCertificate on failure. It maps FS_state to four button flags: "-1" enables none,
   * "0"/"6"/"8" the second, and "1"/"7"/"9" the third plus the fourth unless limited. "2"/"3"/"4"
   * enable the fourth unless limited, and "5" the first. Any other state enables none. It then
   * shows pending-order info and a status message.
   */
  private Handler statusHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      TPTelegramData data = (TPTelegramData)msg.obj;

      if ((CertificateOrder.this.buttonStates != null) && (data != null)) {
        // Ids containing "APS" are tested first, because any such id also contains "AP". Ids with
        // "AP" but not "APS" get every button disabled. The APS branch ignores the TSS exemption
        // used below.
        if ((ACCInfo.getInstance().isApsCaCheck()) && (CertificateOrder.this.userInfo.getDecodedId().contains("APS")))
        {
          if (data.FS_state.equals("-1")) {
            CertificateOrder.this.setButtonStates(false, false, false, false, 
              caImported); 
          }
          else if ((data.FS_state.equals("0")) || (data.FS_state.equals("6")) || (data.FS_state.equals("8")))
          {
            CertificateOrder.this.setButtonStates(false, true, false, false, 
              caImported); 
          }
          else if ((data.FS_state.equals("1")) || (data.FS_state.equals("7")) || (data.FS_state.equals("9")))
          {
            if (CertificateOrder.this.accInfo.isCaButtonLimited()) {
              CertificateOrder.this.setButtonStates(false, false, true, false, 
                caImported);
            }
            else
              CertificateOrder.this.setButtonStates(false, false, true, true, 
                caImported); 
          }
          else if ((data.FS_state.equals("2")) || (data.FS_state.equals("3")) || (data.FS_state.equals("4")))
          {
            if (CertificateOrder.this.accInfo.isCaButtonLimited()) {
              CertificateOrder.this.setButtonStates(false, false, false, false, 
                caImported);
            }
            else
              CertificateOrder.this.setButtonStates(false, false, false, true, 
                caImported); 
          }
          else if (data.FS_state.equals("5")) {
            CertificateOrder.this.setButtonStates(true, false, false, false, 
              CertificateOrder.this.caImported);
          }
          else
          {
            CertificateOrder.this.setButtonStates(false, false, false, false, 
              CertificateOrder.this.caImported);
          }

          // Enables each button from its flag and reports it to stateListener in the same pass.
          // The general branch below does the same in two loops.
          for (int i = 0; i < CertificateOrder.this.buttonStates.length; i++) {
            CertificateOrder.this.buttons[i].setEnabled(
              CertificateOrder.this.buttonStates[i]);
            if (CertificateOrder.this.stateListener != null)
              CertificateOrder.this.stateListener.onViewEvent(
                CertificateOrder.this.buttons[i], i, 
                CertificateOrder.this.buttonStates[i]);
          }
        }
        else if ((ACCInfo.getInstance().isApsCaCheck()) && (CertificateOrder.this.userInfo.getDecodedId().contains("AP")))
        {
          CertificateOrder.this.setButtonStates(false, false, false, false, 
            caImported); 
        }
        else if (data.FS_state.equals("-1"))
        {
          CertificateOrder.this.setButtonStates(false, false, false, false, 
            caImported); 
        }
        else if ((data.FS_state.equals("0")) || (data.FS_state.equals("6")) || (data.FS_state.equals("8")))
        {
          CertificateOrder.this.setButtonStates(false, true, false, false, 
            caImported); 
        }
        else if ((data.FS_state.equals("1")) || (data.FS_state.equals("7")) || (data.FS_state.equals("9")))
        {
          // With limited buttons, the fourth flag stays off, except for the securities id "TSS".
          if ((CertificateOrder.this.accInfo.isCaButtonLimited()) && (!CertificateOrder.this.accInfo.getSecuritiesId().equals("TSS")))
          {
            CertificateOrder.this.setButtonStates(false, false, true, 
                false, caImported);
          }
          else
          {
            CertificateOrder.this.setButtonStates(false, false, true, true, 
              caImported); 
          }
        }
        else if ((data.FS_state.equals("2")) || (data.FS_state.equals("3")) || (data.FS_state.equals("4")))
        {
          if ((CertificateOrder.this.accInfo.isCaButtonLimited()) && (!CertificateOrder.this.accInfo.getSecuritiesId().equals("TSS")))
          {
            CertificateOrder.this.setButtonStates(false, false, false, 
                false, caImported);
          }
          else
          {
            CertificateOrder.this.setButtonStates(false, false, false, true, 
              caImported); 
          }
        }
        else if (data.FS_state.equals("5")) {
          CertificateOrder.this.setButtonStates(true, false, false, false, 
            CertificateOrder.this.caImported);
        }
        else
        {
          CertificateOrder.this.setButtonStates(false, false, false, false, 
            CertificateOrder.this.caImported);
        }

        for (int i = 0; i < CertificateOrder.this.buttonStates.length; i++) {
          CertificateOrder.this.buttons[i].setEnabled(
            CertificateOrder.this.buttonStates[i]);
        }

        for (int i = 0; i < CertificateOrder.this.buttonStates.length; i++) {
          if (CertificateOrder.this.stateListener != null)
          {
            CertificateOrder.this.stateListener.onViewEvent(
              CertificateOrder.this.buttons[i], i, 
              CertificateOrder.this.buttonStates[i]);
          }
        }
      }
      else {
        // Reached when no telegram or no button arrays are present, for example when
        // importCertificate posts a message with no obj. The owner is asked to refresh and the
        // order is reported as cancelled.
        if (CertificateOrder.this.refreshListener != null) {
          CertificateOrder.this.refreshListener.onRefresh();
        }

        if (CertificateOrder.this.orderCallback != null) {
          CertificateOrder.this.orderCallback.onCancel();
        }

      }

      // After an apply, renew, or update attempt, the current certificate info replaces the status
      // view. It is also sent through stateListener.onFailed, and then all pending flags are
      // reset.
      if ((CertificateOrder.this.applyPending) || (CertificateOrder.this.renewPending) || (CertificateOrder.this.updatePending))
      {
        String caInfoText = CertificateOrder.this.buildCaInfoText();

        if (CertificateOrder.this.statusView != null) {
          CertificateOrder.this.statusView.setText(caInfoText);
        }
        if (CertificateOrder.this.stateListener != null) {
          CertificateOrder.this.stateListener.onFailed(caInfoText);
        }
        CertificateOrder.this.applyPending = false;
        CertificateOrder.this.renewPending = false;
        CertificateOrder.this.updatePending = false;
      }

      // The local status is computed every time, but it decides the message only when the reply
      // carries no FS_state.
      String statusText = CertificateOrder.this.checkCaStatus(
        CertificateOrder.this.userInfo);

      if ((data != null) && (data.FS_state != null) && (CertificateOrder.this.stateListener != null))
      {
        if (data.FS_state.equals("-1")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_ALREADY_APPLY"));
        }
        else if ((data.FS_state.equals("0")) || (data.FS_state.equals("6")) || (data.FS_state.equals("8")))
        {
          // For "0", "6", or "8", a local status of "D" swaps the not-applied text for the expired
          // text.
          if ((statusText != null) && (statusText.equals("D")))
            CertificateOrder.this.stateListener.onSuccess(
              ACCInfo.getMessage("FS_CA_STATE_MSG_EXPIRED"));
          else {
            CertificateOrder.this.stateListener.onSuccess(
              ACCInfo.getMessage("FS_CA_STATE_MSG_NO"));
          }
        }
        else if ((data.FS_state.equals("1")) || (data.FS_state.equals("7")) || (data.FS_state.equals("9")))
        {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_EXPIRING"));
        }
        else if ((data.FS_state.equals("2")) || (data.FS_state.equals("3")) || (data.FS_state.equals("4")))
        {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_OK"));
        }
        else if (data.FS_state.equals("5")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_OPEN"));
        }
        else {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_OK"));
        }
      }
      else if ((statusText != null) && (CertificateOrder.this.stateListener != null))
      {
        if (statusText.equals("E")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_EXPIRED"));
        }
        else if (statusText.equals("D")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_EXPIRING"));
        }
        else if (statusText.equals("Y")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_OK"));
        }
        else if (statusText.equals("N")) {
          CertificateOrder.this.stateListener.onSuccess(
            ACCInfo.getMessage("FS_CA_STATE_MSG_NO"));
        }
      }
    }

  };

  /**
   * Fills caData alias and uid, which cancelOrder and registration clearing depend on. It sets the
   * hint, the optional show-password toggle, and the warning text, then opens the dialog. OK
   * checks, in order: match with the login password, empty input, the upload minimum, and the
   * configured length range. Each failure reopens the input through initOrder unless orderCallback
   * intercepts. Success starts runOrderThread.
   */
  private void showPasswordDialog(String title, final String storedPassword) {
    this.caData.alias = this.keyRecord.alias;
    this.caData.uid = this.userInfo.getDecodedId();

    final EditText ca_pw = (EditText)this.dialogView.findViewById(ViewIds.ET_CApw);
    TextView titleTV = (TextView)this.dialogView.findViewById(
      ViewIds.ET_CApw_text_title);

    if (this.keyRecord.alias.equals("WIN")) {
      titleTV.setText(ACCInfo.getMessage("CA_DIALOG_PW_TITLE_CA_BIRTHDAY"));
    }

    // An upload on CHS gets the upload hint, then passType "1" gets the order hint, and anything
    // else gets the generic CA password hint.
    if ((this.caOrderType.equals("upload_pkcsca")) && (this.keyRecord.alias.equals("CHS")))
    {
      ca_pw.setHint(ACCInfo.getMessage("TWCA_UPLOAD_INPUT_PW_MSG"));
    }
    else if ((!TextUtils.isEmpty(passType)) && (passType.equals("1")))
    {
      ca_pw.setHint(ACCInfo.getMessage("TWCA_ORDER_INPUT_PW_MSG"));
    }
    else {
      ca_pw.setHint(ACCInfo.getMessage("INPUT_CA_PWD"));
    }

    // The show-password toggle is offered when isPwShow is set, except for "TSS". The combined
    // dialog offers it without that exception.
    if ((this.accInfo.isPwShow) && (!this.accInfo.getSecuritiesId().equals("TSS")))
    {
      this.dialogView.findViewById(ViewIds.layout_showPWCB).setVisibility(0);

      ((CheckBox)this.dialogView.findViewById(ViewIds.showPWCB))
        .setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Changing the input type moves the cursor, so the caret index is saved and restored.
          // 145 is text with the visible-password variation, and 129 masks it again.
          int index = ca_pw.getSelectionStart();

          if (isChecked) {
            ca_pw.setInputType(145);
          }
          else {
            ca_pw.setInputType(129);
          }

          ca_pw.setSelection(index);
        }
      });
    }

    // Only LOGIN_WARNING_TEXT is checked, but the color property is read unconditionally.
    // Color.parseColor throws on text it cannot parse.
    if ((this.uiController.getLoginHelper() != null) && 
      (this.uiController.getLoginHelper().hasProperty("LOGIN_WARNING_TEXT"))) {
      String WARNING_TEXT = ((String[])this.uiController.getLoginHelper()
        .getProperty("LOGIN_WARNING_TEXT"))[0];
      String WARNING_TEXT_COLOR = ((String[])this.uiController.getLoginHelper().getProperty("LOGIN_WARNING_TEXT_COLOR"))[0];

      this.dialogView.findViewById(ViewIds.warningText_layout).setVisibility(0);

      TextView warningText = (TextView)this.dialogView.findViewById(ViewIds.TV_warningText);
      warningText.setTextColor(Color.parseColor(WARNING_TEXT_COLOR));
      warningText.setTextSize(0, this.uiController.getLoginHelper().getTextSize(
        "ICON_TEXT_SIZE"));
      warningText.setText(WARNING_TEXT);
    }
    // If the interceptor takes this status it presents its own input. dialogView is already
    // configured for it, and no dialog is built here.
    if (notifyStatusTo(ICAOrder.Status.showFscaCaPwInputDialog, 
      this))
      return;
    this.uiController.newDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton("確　定", 

      new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        EditText et = (EditText)CertificateOrder.this.dialogView.findViewById(ViewIds.ET_CApw);

        String pw = et.getText().toString().trim();

        // When the CA password must equal the login password, a mismatch shows an alert.
        // Dismissing it reruns initOrder unless orderCallback intercepts
        // fscaCaInputValidateFailed.
        if ((CertificateOrder.this.accInfo.isCaPwSameAsLoginPw()) && (!pw.equals(CertificateOrder.this.userInfo.getMp()))) {
          CertificateOrder.this.uiController.newDialogBuilder()
            .setTitle(ACCInfo.getMessage("MSG_NOTIFICATION"))
            .setMessage(ACCInfo.getMessage("TWCA_GENKEY_LOGINPW_ALETR_MSG"))
            .setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();

              CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
                CertificateOrder.this);
              if ((CertificateOrder.this.orderCallback == null) || 
                (!CertificateOrder.this.orderCallback.shouldInterceptStatus(ICAOrder.Status.fscaCaInputValidateFailed))) {
                CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
              }
            }
          }).setCancelable(false).show();
          return;
        }

        // caData.password takes the trimmed entry before any check, so a rejected entry stays in
        // caData until the next attempt overwrites it.
        CertificateOrder.this.caData.password = pw;

        if (pw.length() <= 0) {
          String errMessage = ACCInfo.getMessage("TWCA_ERR_EMPTY");

          // The empty-input message depends on the order type: the upload and renew texts replace
          // the generic one.
          if (CertificateOrder.this.caOrderType.equals("upload_pkcsca"))
            errMessage = ACCInfo.getMessage("TWCA_UPLOAD_ERR_EMPTY");
          else if (CertificateOrder.this.caOrderType.equals("renew_pkcsca"))
            errMessage = ACCInfo.getMessage("TWCA_RENEW_ERR_EMPTY");

          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(ICAOrder.Status.fscaCaInputValidateFailed)))
          {
            CertificateOrder.this.uiController.onMessage(errMessage);
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
        else if ((CertificateOrder.this.caOrderType.equals("upload_pkcsca")) && 
          (CertificateOrder.this.caData.password.length() < CertificateOrder.this.accInfo.FSCA_UPLOAD_PassLengthLimit))
        {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(ICAOrder.Status.caUploadValidateFailed)))
          {
            CertificateOrder.this.uiController.onMessage(
              ACCInfo.getMessage("CA_DL_PWD_LIMIT3"));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
        else if ((CertificateOrder.this.accInfo.isCaPwLengthCheck()) && ((CertificateOrder.this.caData.password.length() < CertificateOrder.this.accInfo.getCaPwMinLength()) || (CertificateOrder.this.caData.password.length() > CertificateOrder.this.accInfo.getCaPwMaxLength())))
        {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(ICAOrder.Status.caUploadValidateFailed)))
          {
            // A bound of 0 is shown as a blank in the formatted message, while the comparison
            // above still uses the numeric value.
            String min = CertificateOrder.this.accInfo.getCaPwMinLength() == 0 ? "" : 
              String.valueOf(CertificateOrder.this.accInfo.getCaPwMinLength());

            String max = CertificateOrder.this.accInfo.getCaPwMaxLength() != 0 ? 
              String.valueOf(CertificateOrder.this.accInfo.getCaPwMaxLength()) : "";

            CertificateOrder.this.uiController.onMessage(
              ACCInfo.formatMessage("CA_DL_PWD_LIMIT2", min, max));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
        else if (!CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputSuccess, 
          CertificateOrder.this)) {
          // For a non-upload order needing an order password or birthday, the typed password is
          // kept in this.password for the request and passed on. Otherwise the stored password
          // goes to runOrderThread. That argument is read only by the upload path, for signing and
          // key re-encryption.
          if ((!CertificateOrder.this.caOrderType.equals("upload_pkcsca")) && ((CertificateOrder.this.birthdayRequired) || (ACCInfo.getInstance().isOrderPasswordInput())))
          {
            CertificateOrder.this.password = pw;
            CertificateOrder.this.runOrderThread(pw);
          } else {
            CertificateOrder.this.runOrderThread(storedPassword);
          }
        }
      }
    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // Cancelling runs the same cleanup as the back key: pending data is removed, the cancel
        // status is reported, and login resumes when the context is a TPLoginAction.
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();

        CertificateOrder.this.notifyCancel(ICAOrder.Status.cancelFscaCaInputDialog);

        if ((CertificateOrder.this.context instanceof TPLoginAction))
        {
          ((TPLoginAction)CertificateOrder.this.context).onUserLogin(
            CertificateOrder.this.userInfo);
        }
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();

        CertificateOrder.this.notifyCancel(ICAOrder.Status.cancelFscaCaInputDialog);

        if ((CertificateOrder.this.context instanceof TPLoginAction))
        {
          ((TPLoginAction)CertificateOrder.this.context).onUserLogin(
            CertificateOrder.this.userInfo);
        }
      }

    }).setCancelable(false).show();
  }

  /**
   * Returns the full stored record when CertHelper has one. Otherwise it loads or creates an FSCA
   * record and copies each stored field in for this alias and user. The result is used only to
   * build the check request, and this.caData is left unchanged.
   */
  private CertificateInfo buildCaData()
  {
    CertificateInfo c = CertHelper.loadCertificateInfo(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

    if (c != null) {
      return c;
    }
    c = CertificateInfo.loadOrCreate(this.context, this.keyRecord.alias, this.userInfo.getDecodedId(), "FSCA");
    c.commonName = CertHelper.getCommonName(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.password = CertHelper.getPassword(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.expirationDate = CertificateUtils.getCertExpireDate(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.serial = CertHelper.getSerial(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.privateKey = CertHelper.getPrivateKey(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.csr = CertHelper.getCsr(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.rsaKey = CertHelper.getRsaKey(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.cert = CertHelper.getCert(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.ou = CertHelper.getOu(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.pfx = CertHelper.getPfx(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.type = CertHelper.getType(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    c.status = CertHelper.getStatus(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

    return c;
  }

  /**
   * Runs on the main looper. The interceptor first gets the raw Message in a Bundle under
   * "Message" and can consume it. Codes: 0 opens ACCOUNT_GLIST login with String[] extras, 1
   * completes, 2 shows the done dialog, and 3 reopens input with a message. accountManagerMsg and
   * userDetailMsg open their screens, 4 refreshes and cancels, and 5 shows a notice. Every path
   * returns true.
   */
  private Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("Message", msg);

      if (CertificateOrder.this.dispatchToCallback(ICAOrder.Status.onHandlerMessage, 
        CertificateOrder.this, bundle))
      {
        return true;
      }
      if (msg.what == 0) {
        String[] extras = (String[])msg.obj;
        CertificateOrder.this.uiController.startLogin("ACCOUNT_GLIST", 
          CertificateOrder.this.loginCallback, 
          CertificateOrder.this.userInfo, extras);
      } else if (msg.what == 1) {
        CertificateOrder.this.uiController.onComplete();
      } else if (msg.what == 2) {
        if (CertificateOrder.this.notifyStatusTo(ICAOrder.Status.showCaQueryDialog, 
          CertificateOrder.this))
          return true;
        // The done dialog's OK button starts a new status check through startOrder.
        CertificateOrder.this.uiController.newDialogBuilder()
          .setTitle("確認訊息")
          .setMessage(
          ACCInfo.getMessage("FS_DONE_" + CertificateOrder.this.caOrderType))
          .setPositiveButton("確認", 
          new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CertificateOrder.this.startOrder();
          }
        }).show();

      }
      else if (msg.what == 3) {
        // The input dialog is rebuilt first and the server text is shown after it.
        // TPLoginAction.checkPassword can claim the text and suppress it.
        CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
        String msg1 = (String)msg.obj;

        if ((msg1 != null) && (msg1.length() > 0) && 
          ((!(CertificateOrder.this.context instanceof TPLoginAction)) || 
          (!((TPLoginAction)CertificateOrder.this.context).checkPassword(
          CertificateOrder.this.userInfo, msg1)))) {
          CertificateOrder.this.uiController.onMessage(msg1);
        }
      } else if (msg.what == CertificateOrder.this.accountManagerMsg) {
        CertificateOrder.this.uiController.startLogin("ACCOUNT_MANAGER", 
          CertificateOrder.this.loginCallback, null, null);
      } else if (msg.what == CertificateOrder.this.userDetailMsg) {
        CertificateOrder.this.uiController.startLogin("USER_DETAIL", 
          CertificateOrder.this.loginCallback, CertificateOrder.this.userInfo, null);
      } else if (msg.what == 4) {
        if (CertificateOrder.this.refreshListener != null) {
          CertificateOrder.this.refreshListener.onRefresh();
        }
        if (CertificateOrder.this.orderCallback != null)
          CertificateOrder.this.orderCallback.onCancel();
      }
      else if ((msg.what == 5) && 
        ((!(CertificateOrder.this.context instanceof TPLoginAction)) || 
        (!((TPLoginAction)CertificateOrder.this.context).checkCertificate(
        CertificateOrder.this.userInfo, (String)msg.obj))))
      {
        new AlertDialog.Builder(CertificateOrder.this.context).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage((String)msg.obj).setCancelable(true).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            CertificateOrder.this.showExpiringCertsAlert();
          }
        }).show();
      }

      return true;
    }
  });
  /**
   * Opens a date picker defaulting to yesterday, or to GCCA_MSG_BIRTHDAY_DEFAULT when that text is
   * long enough. The chosen date is written back through updateBirthdayText. Fields 5, 1, and 2
   * are Calendar.DAY_OF_MONTH, YEAR, and MONTH.
   */
  private View.OnClickListener birthdayPickerListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int year;
      int month;
      int day;
      if (CertificateOrder.this.accInfo.isROC_CA_BIRTHDAY) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(5, -1);
        // With isROC_CA_BIRTHDAY the year is reduced by 1911, so a year of 2024 becomes 113. This
        // matches the three-digit year parsed from a default of at least seven characters below.
        year = calendar.get(1) - 1911;
        month = calendar.get(2);
        day = calendar.get(5);
        String defaultBirth = ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");

        if (defaultBirth.length() >= 7) {
          year = Integer.parseInt(defaultBirth.substring(0, 3));
          // The stored default month is one-based, while the picker expects a zero-based month,
          // hence the minus one.
          month = Integer.parseInt(defaultBirth.substring(3, 5)) - 1;
          day = Integer.parseInt(defaultBirth.substring(5, 7));
        }

        DatePickerDialog2 dialog = new DatePickerDialog2(CertificateOrder.this.uiController.getActivity(), new DatePickerDialog2.OnDateSelectedListener() {
          @Override
          public void onDateChanged(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
            CertificateOrder.this.birthYear = year;
            CertificateOrder.this.birthMonth = monthOfYear;
            CertificateOrder.this.birthDay = dayOfMonth;
            CertificateOrder.this.updateBirthdayText();
          }
        }
        , year, month, day);
        dialog.show();
      }
      else {
        Calendar calendar = Calendar.getInstance();
        calendar.add(5, -1);
        year = calendar.get(1);
        month = calendar.get(2);
        day = calendar.get(5);
        String defaultBirth = ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_DEFAULT");

        if (defaultBirth.length() >= 8) {
          // The Gregorian default must be at least eight characters, read as a four-digit year, a
          // two-digit month, and a two-digit day.
          year = Integer.parseInt(defaultBirth.substring(0, 4));
          month = Integer.parseInt(defaultBirth.substring(4, 6)) - 1;
          day = Integer.parseInt(defaultBirth.substring(6, 8));
        }

        DatePickerDialog2 dialog = new DatePickerDialog2(CertificateOrder.this.uiController.getActivity(), new DatePickerDialog2.OnDateSelectedListener() {
          @Override
          public void onDateChanged(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth) {
            CertificateOrder.this.birthYear = year;
            CertificateOrder.this.birthMonth = monthOfYear;
            CertificateOrder.this.birthDay = dayOfMonth;
            CertificateOrder.this.updateBirthdayText();
          }
        }
        , year, month, day);
        dialog.show();
      }
    }
  };
  /**
   * Used in silent mode. orderCallback.onTelegram may take the telegram first. Only replies with
   * zero gatewayCode and peterCode in states "0", "1", "5", "6", "7", "8", or "9" produce a dialog
   * showing FS_MESSAGE. Its confirm button picks apply, renew, or start from the state and
   * rebuilds the input through onStatusChanged. Every path returns true.
   */
  public Handler caCallbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
  {
    @Override
    public boolean handleMessage(Message msg)
    {
      final TPTelegramData telegramData = (TPTelegramData)msg.obj;

      if ((CertificateOrder.this.orderCallback != null) && 
        (CertificateOrder.this.orderCallback.onTelegram(telegramData, CertificateOrder.this)))
      {
        return true;
      }
      if ((telegramData.gatewayCode == 0) && (telegramData.peterCode == 0) && 
        ((telegramData.FS_state.equals("0")) || (telegramData.FS_state.equals("1")) || (telegramData.FS_state.equals("5")) || (telegramData.FS_state.equals("6")) || (telegramData.FS_state.equals("7")) || (telegramData.FS_state.equals("8")) || (telegramData.FS_state.equals("9"))))
      {
        String cancelTxt = ACCInfo.getMessage("GCCA_MSG_CA_CANCEL");
        String confirmTxt;

        // For one securities id, an FS_STATE of "20" or "30" gets a single OK label. The empty
        // cancel text then leaves cancelOnClick null.
        if ((CertificateOrder.this.accInfo.getSecuritiesId().equals("UBS")) && 
          ((telegramData.FS_STATE.equals("20")) || (telegramData.FS_STATE.equals("30")))) {
          confirmTxt = ACCInfo.getMessage("OK");
          cancelTxt = "";
        } else if ((telegramData.FS_state.equals("0")) || (telegramData.FS_state.equals("6")) || (telegramData.FS_state.equals("8")))
        {
          confirmTxt = ACCInfo.getMessage("GCCA_MSG_CA_ORDER");
          cancelTxt = ACCInfo.getMessage("GCCA_MSG_CA_ORDER_CANCEL");
        }
        else if ((telegramData.FS_state.equals("1")) || (telegramData.FS_state.equals("7")) || (telegramData.FS_state.equals("9")))
        {
          confirmTxt = ACCInfo.getMessage("GCCA_MSG_CA_UPDATE");
          cancelTxt = ACCInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL");
        }
        else {
          // State "5" keeps the GCCA_MSG_CA_CANCEL label from above as its cancel text.
          confirmTxt = ACCInfo.getMessage("GCCA_MSG_CA_OPEN");
        }

        CertificateOrder.this.uiController.onComplete();

        Bundle b = new Bundle();
        b.putSerializable("telegramData", telegramData);

        if (CertificateOrder.this.dispatchToCallback(ICAOrder.Status.showCaDialog, 
          CertificateOrder.this, b)) return true;

        // Unlike the other dispatches, this passes the telegram itself as target with the same
        // bundle, and it happens before FS_MESSAGE is read for the dialog.
        CertificateOrder.this.dispatchToCallback(ICAOrder.Status.changeDialogMessage, 
          telegramData, b);

        DialogInterface.OnClickListener confirmOnClick = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // "0", "6", and "8" map to apply, "1", "7", and "9" map to renew, and "5" maps to
            // start. onStatusChanged then reinflates and opens the matching input.
            if ((telegramData.FS_state.equals("0")) || (telegramData.FS_state.equals("6")) || (telegramData.FS_state.equals("8")))
            {
              CertificateOrder.this.caOrderType = "apply_pkcsca";
            } else {
              if ((telegramData.FS_state.equals("1")) || (telegramData.FS_state.equals("7")) || (telegramData.FS_state.equals("9")))
                CertificateOrder.this.caOrderType = "renew_pkcsca";
              else {
                CertificateOrder.this.caOrderType = "start_pkcsca";
              }
            }
            CertificateOrder.this.onStatusChanged(telegramData.FS_state);
          }
        };
        DialogInterface.OnClickListener cancelOnClick = null;

        if (!cancelTxt.equals("")) {
          cancelOnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              CertificateOrder.this.uiController.onComplete();

              Bundle b = new Bundle();
              b.putSerializable("telegramData", telegramData);

              if (CertificateOrder.this.dispatchToCallback(ICAOrder.Status.fscaCheckCaResultDialogCancel, 
                CertificateOrder.this, b)) return;

              // If neither the interceptor nor orderCallback takes the cancel, "TSS" gets a modal
              // alert and other ids get a message. State "1" also refreshes the login helper.
              if ((CertificateOrder.this.orderCallback == null) || 
                (!CertificateOrder.this.orderCallback.onStatus(ICAOrder.Status.fscaCheckCaResultDialogCancel))) {
                if (CertificateOrder.this.accInfo.getSecuritiesId().equals("TSS"))
                {
                  CertificateOrder.this.showCancelAlert((telegramData.FS_state.equals("1")) || (telegramData.FS_state.equals("7")) || (telegramData.FS_state.equals("9")));
                }
                else
                {
                  CertificateOrder.this.showCancelMessage((telegramData.FS_state.equals("1")) || (telegramData.FS_state.equals("7")) || (telegramData.FS_state.equals("9")));

                  if (telegramData.FS_state.equals("1"))
                    CertificateOrder.this.uiController.getLoginHelper().refresh();
                }
              }
            }
          };
        }
        CertificateOrder.this.uiController.showDialog(
          CertificateOrder.this.uiController.getActivity(), 
          telegramData.FS_MESSAGE, 
          confirmTxt, confirmOnClick, cancelTxt, cancelOnClick);

        CertificateOrder.this.dispatchToCallback(ICAOrder.Status.showCaDialogFinish, 
          telegramData, b);
      }

      return true; } } );

  /**
   * Fields are stored before initData, because initData reads context, keyRecord, and userInfo.
   * The controller's activity doubles as the Context and, when it implements TPLoginAction, as the
   * login action.
   */
  public CertificateOrder(LoginView controller, LoginStateListener loginCallback, UserInfo user, KeyRecord keyRecord)
  {
    this.uiController = controller;
    this.loginCallback = loginCallback;
    this.userInfo = user;
    this.keyRecord = keyRecord;
    this.context = controller.getActivity();

    initData();
  }

  /**
   * For a declined renewal, the warning is shown unless the context is a TPLoginAction reporting
   * the CA as required, in which case nothing is shown. For a declined application, a
   * TPLoginAction context resumes login instead of warning.
   */
  private void showCancelMessage(boolean isUpdate)
  {
    String msg;

    if (isUpdate) {
      if ((!(this.context instanceof TPLoginAction)) || 
        (!((TPLoginAction)this.context).isCaRequired(this.userInfo)))
      {
        msg = ACCInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL_ALERT");
      }
      else {
        msg = null;
      }
    }
    else if (!(this.context instanceof TPLoginAction))
    {
      msg = ACCInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT");
    }
    else {
      ((TPLoginAction)this.context).onUserLogin(this.userInfo);
      msg = null;
    }

    if ((msg != null) && (this.keyRecord.alias.equals("IBT")))
    {
      // For the IBT alias, one fixed phrase in the warning text is swapped for another before
      // display.
      msg = msg.replace("帳務查詢", "交易功能");
    }

    if (msg != null)
      this.uiController.onMessage(msg);
  }

  /**
   * Maps the four logical flags onto the button array according to getCaButtonMode. Mode 0 writes
   * all four in order, mode 1 writes flags 1 and 2, mode 2 writes 1, 2, 0, mode 3 writes 1, 2, 3,
   * and mode 4 writes 1, 2, then isCaImport. Other modes leave the array unchanged. Example: mode
   * 2 with state "5" flags (true,false,false,false) yields [false,false,true].
   */
  private void setButtonStates(boolean state0, boolean state1, boolean state2, boolean state3, boolean isCaImport)
  {
    if (this.accInfo.getCaButtonMode() == 0) {
      this.buttonStates[0] = state0;
      this.buttonStates[1] = state1;
      this.buttonStates[2] = state2;
      this.buttonStates[3] = state3;
    } else if (this.accInfo.getCaButtonMode() == 1) {
      this.buttonStates[0] = state1;
      this.buttonStates[1] = state2;
    } else if (this.accInfo.getCaButtonMode() == 2) {
      this.buttonStates[0] = state1;
      this.buttonStates[1] = state2;
      this.buttonStates[2] = state0;
    } else if (this.accInfo.getCaButtonMode() == 3)
    {
      this.buttonStates[0] = state1;
      this.buttonStates[1] = state2;
      this.buttonStates[2] = state3;
    } else if (this.accInfo.getCaButtonMode() == 4) {
      this.buttonStates[0] = state1;
      this.buttonStates[1] = state2;
      this.buttonStates[2] = isCaImport;
    }
  }

  /**
   * Checks every other user in UserGroup and lists those whose local status is "N" or "E", each as
   * a masked id and name. Nothing is shown when no such user exists. Example: a name "ABC" is
   * shown as "AXC", and a two-character name "AB" as "AX".
   */
  public void showExpiringCertsAlert() {
    UserGroup userGroup = UserGroup.getInstance();
    String expireUsers = "";

    for (int i = 0; i < userGroup.getUserList().size(); i++) {
      if (!TextUtils.equals(userGroup.getUser(i).getDecodedId(), 
        this.userInfo.getDecodedId()))
      {
        String caStatus = checkCaStatus(userGroup.getUser(i));

        if ((TextUtils.equals(caStatus, "N")) || (TextUtils.equals(caStatus, "E")))
        {
          expireUsers = expireUsers + String.valueOf(i) + ",";
        }
      }
    }
    if (TextUtils.isEmpty(expireUsers)) {
      return;
    }

    // Indices are gathered as "0,3," text, the trailing comma is dropped, and the text is split
    // back into integers to look up each user.
    String[] expireArray = expireUsers.substring(0, expireUsers.length() - 1).split(",");
    int[] pos = new int[expireArray.length];
    String message = "此台裝置查無\r\n";

    for (int k = 0; k < expireArray.length; k++) {
      pos[k] = Integer.parseInt(expireArray[k]);
      String id = userGroup.getUser(pos[k]).getDecodedId();
      String name = userGroup.getUser(pos[k]).getName();

      if (!TextUtils.isEmpty(id)) {
        id = PrefStore.maskId(userGroup.getUser(pos[k]).getDecodedId());
      }
      if ((!TextUtils.isEmpty(name)) && (name.length() >= 2)) {
        name = name.substring(0, 1) + "X" + name.substring(2, name.length());
      }
      message = message + id + "-" + name + "\r\n";
    }

    message = message + "有效憑證，請進行憑證接收。";
    this.uiController.onMessage(message);
  }

  /**
   * Converts a CGUtils error code into display text, passes it to notifyFailure, and returns it.
   * For the "CHS" securities id, any non-zero code is prefixed as "代碼:<code>". Otherwise 5071,
   * 5010–5015, 5020–5026 and 5028, 5045–5046, and 5906 get fixed texts. Every other code, 5027
   * included, becomes "(<code>)" followed by the message for the alert key.
   */
  public String reportError(ICAOrder.Status current, int errorCode, String alert)
  {
    String errorMsg;
    if (ACCInfo.getInstance().getSecuritiesId().equals("CHS")) {
      if (errorCode == 5071)
        errorMsg = "代碼:" + errorCode + "，密碼輸入錯誤";
      else if (errorCode != 0) {
        errorMsg = "代碼:" + errorCode + "，" + ACCInfo.getMessage("CA_DOWNLOAD_FAIL");
      }
      else {
        errorMsg = ACCInfo.getMessage("CA_DOWNLOAD_FAIL");
      }

      notifyFailure(current, errorMsg);
      return errorMsg;
    }

    if (errorCode == 5071)
      errorMsg = "密碼輸入錯誤";
    else if ((errorCode == 5010) || (errorCode == 5011) || (errorCode == 5012) || (errorCode == 5013) || (errorCode == 5014) || (errorCode == 5015))
    {
      errorMsg = "憑證已失效";
    }
    else if ((errorCode == 5020) || (errorCode == 5021) || (errorCode == 5022) || (errorCode == 5023) || (errorCode == 5024) || (errorCode == 5025) || (errorCode == 5026) || (errorCode == 5028))
    {
      errorMsg = "憑證內容有誤";
    }
    else {
      if ((errorCode == 5045) || (errorCode == 5046)) {
        errorMsg = "憑證規格有誤";
      } else {
        if (errorCode == 5906)
          errorMsg = "無存取權限";
        else
          errorMsg = "(" + errorCode + ")" + ACCInfo.getMessage(alert);
      }
    }
    notifyFailure(current, errorMsg);
    return errorMsg;
  }

  /**
   * The "TSS" cancel path shows a modal alert whose OK button goes on to list other users lacking
   * a valid certificate.
   */
  private void showCancelAlert(boolean isUpdate)
  {
    String msg;

    if (isUpdate)
      msg = ACCInfo.getMessage("GCCA_MSG_CA_UPDATE_CANCEL_ALERT");
    else {
      msg = ACCInfo.getMessage("GCCA_MSG_CA_CANCEL_ALERT");
    }

    if (msg != null)
      new AlertDialog.Builder(this.context).setTitle(ACCInfo.getMessage("MSG_NOTIFICATION")).setMessage(msg).setCancelable(true).setPositiveButton(ACCInfo.getMessage("OK"), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          CertificateOrder.this.showExpiringCertsAlert();
        }
      }).show();
  }

  /**
   * Reformats the stored start date from yyyyMMddHHmmss to yyyy/MM/dd HH:mm:ss. If that fails
   * because the text is null or short, it returns the raw text when non-empty, otherwise a fixed
   * placeholder.
   */
  private String formatStartDate(String alias, String id)
  {
    StringBuffer strDate = new StringBuffer();
    String date = CertificateUtils.getCertNotBeforeText(this.context, alias, id);

    try {
      return strDate.append(date.substring(0, 4)).append("/").append(date.substring(4, 6)).append("/").append(date.substring(6, 8)).append(" ").append(date.substring(8, 10)).append(":").append(date.substring(10, 12)).append(":").append(date.substring(12, 14)).toString();
    }
    catch (Exception e)
    {
      if ((date != null) && (!date.equals("")))
        return date;

      return "無憑證起始日期資料";
    }
  }

  /**
   * Cleanup runs only while an apply or renew is pending. A new application, or a CHS renewal with
   * an expired password, deletes the stored certificate. Other cases clear only the pending data,
   * keeping the existing certificate. The flags themselves are left set. Depends on caData alias
   * and uid set by the dialogs.
   */
  public void cancelOrder()
  {
    if ((this.applyPending) || (this.renewPending)) {
      if ((this.caOrderType != null) && (this.caOrderType.equals("apply_pkcsca"))) {
        CertHelper.deleteCertificate(this.context, this.caData.alias, this.caData.uid);
      }
      else if ((this.keyRecord.alias.equals("CHS")) && (this.caOrderType != null) && (this.caOrderType.equals("renew_pkcsca")) && 
        (this.pwdExpired)) {
        CertHelper.deleteCertificate(this.context, this.caData.alias, this.caData.uid);
      }
      else {
        CertHelper.clearPendingCertificate(this.context, this.caData.alias, this.caData.uid);
      }
    }

    if (getLoginAction() != null)
      getLoginAction().onUserLogin(this.userInfo);
  }

  /**
   * Resets orderMode and sends a status-check request built from stored data. The reply comes back
   * through onData as FSCACHK.
   */
  public void startOrder() {
    if (this.accInfo.isCaUploadEnabled()) {
      this.uiController.onWarning(this.checkingMessage);
    }

    this.orderMode = 0;
    CertificateInfo caInfo = buildCaData();

    submitCaOrder(this, caInfo.uid, this.userInfo.getKey(), caInfo.commonName, caInfo.serial, caInfo.csr, caInfo.expirationDate);
  }

  /**
   * Same as startOrder, except the user id sent comes from the argument rather than the stored
   * record.
   */
  public void startOrderWithPassword(String userId)
  {
    if (this.accInfo.isCaUploadEnabled()) {
      this.uiController.onWarning(this.checkingMessage);
    }

    this.orderMode = 0;
    CertificateInfo caInfo = buildCaData();

    submitCaOrder(this, userId, this.userInfo.getKey(), caInfo.commonName, caInfo.serial, caInfo.csr, caInfo.expirationDate);
  }

  /**
   * Runs the order on a new thread after showing a progress warning. Non-upload orders first get a
   * common name and a CSR. Renew and apply requests then go out; an upload instead signs,
   * repackages the key, and sends the PKCS#12. A CSR failure still lets a CHS renewal proceed, and
   * any other order reports GET_CSR_FAIL.
   */
  public void runOrderThread(final String passwordValue)
  {
    new Thread(new Runnable()
    {
      boolean csrOK = false;

      @Override
      public void run() {
        String pfx = "";
        if (CertificateOrder.this.caOrderType.equals("renew_pkcsca"))
          CertificateOrder.this.uiController.onWarning("憑證展期中,請稍候...");
        else if (CertificateOrder.this.caOrderType.equals("upload_pkcsca")) {
          CertificateOrder.lastUploadKey = PrefStore.formatServerTime(CertificateOrder.this.keyRecord.timestamp);
          CertificateOrder.this.uiController.onWarning("憑證上傳中,請稍候...");
        }
        else {
          CertificateOrder.this.uiController.onWarning("憑證申請中,請稍候...");
        }
        try {
          if (!CertificateOrder.this.caOrderType.equals("upload_pkcsca"))
          {
            // An empty common name falls back to the stored one, then to the user's decoded id, so
            // the CSR subject is never built from an empty name.
            if (CertificateOrder.this.caData.commonName.equals("")) {
              CertificateOrder.this.caData.commonName = 
                CertHelper.getCommonName(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());

              if (CertificateOrder.this.caData.commonName.equals("")) {
                CertificateOrder.this.caData.commonName = 
                  CertificateOrder.this.userInfo.getDecodedId();
              }
            }

            int keyLength = CertificateOrder.this.getKeyLength();

            this.csrOK = CertificateOrder.this.generateCsr(CertificateOrder.this.caData.password, 
              CertificateOrder.this.caData.commonName, keyLength, CertificateOrder.this.userInfo.getDecodedId());
          }
          else
          {
            this.csrOK = true;
          }
        } catch (Exception e) {
          this.csrOK = false;

          CertificateOrder.this.uiController.onComplete();

          if ((!CertificateOrder.this.notifyStatusTo(ICAOrder.Status.exception, 
            CertificateOrder.this)) && 
            (CertificateOrder.this.orderCallback != null)) CertificateOrder.this.orderCallback.onStatusMessage(ICAOrder.Status.exception, ACCInfo.getMessage("GET_CSR_FAIL"));

        }

        if (this.csrOK) {
          CertificateOrder.this.orderMode = 1;

          // Stored serial, CSR, and common name fill caData only where caData is empty. Values
          // already set in this order are kept.
          if ((!TextUtils.isEmpty(CertHelper.getSerial(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId()))) && 
            (TextUtils.isEmpty(CertificateOrder.this.caData.serial)))
          {
            CertificateOrder.this.caData.serial = CertHelper.getSerial(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());
          }

          if ((!TextUtils.isEmpty(CertHelper.getCsr(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId()))) && 
            (TextUtils.isEmpty(CertificateOrder.this.caData.csr))) {
            CertificateOrder.this.caData.csr = CertHelper.getCsr(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());
          }

          if ((!TextUtils.isEmpty(CertHelper.getCommonName(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId()))) && 
            (TextUtils.isEmpty(CertificateOrder.this.caData.commonName))) {
            CertificateOrder.this.caData.commonName = 
              CertHelper.getCommonName(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());
          }

          if (CertificateOrder.this.caOrderType.equals("renew_pkcsca")) {
            if ((CertificateOrder.this.keyRecord.alias.equals("CHS")) && 
              ("0".equals(CertificateOrder.this.lastState))) {
              CertificateOrder.this.caData.commonName = CertificateOrder.this.caCommonName;
            }
            CertificateOrder.this.renewPending = true;

            if (CertificateOrder.this.notifyStatusTo(ICAOrder.Status.startCaReNew, 
              CertificateOrder.this)) return;
            CertificateOrder.this.uiController.onResult(
              CertificateOrder.this, 
              TradeRequestBuilder.buildFscaRenewRequest(
              CertificateOrder.this.userInfo.getDecodedId(), 
              CertificateOrder.this.userInfo.getKey(), 
              CertificateOrder.this.caData.csr, 
              CertificateOrder.this.caData.commonName, 
              CertificateOrder.this.password, 
              CertificateOrder.this.passType, 
              CertificateOrder.this.birthday, 
              CertificateOrder.this.caData.serial, 
              CertificateOrder.this.keyRecord.secret, 
              CertificateOrder.this.keyRecord.hint, 
              CertificateOrder.this.keyRecord.timestamp));
          }
          else if (CertificateOrder.this.caOrderType.equals("upload_pkcsca"))
          {
            // The stored PKCS#12 is opened and signed with passwordValue. If caData.password
            // differs, the key is re-encrypted under it before the new PKCS#12 is composed. The
            // Base64 PKCS#12 and the signature are URL-encoded for the request.
            CGUtils sign = new CGUtils();

            String[] signPair = CertificateOrder.this.signCertificate(sign, passwordValue);
            String newKey = sign.GetPrivateKey();

            byte[] pfxdata = sign.ComposePKCS12(!CertificateOrder.this.caData.password.equals(passwordValue) 
              ? sign.ChangeKeyPasswd(newKey, passwordValue, CertificateOrder.this.caData.password) : newKey, 
              CertificateOrder.this.caData.password, 
              sign.GetCert(), CertificateOrder.this.caData.password);

            if (pfxdata != null) {
              pfx = Base64Utils.encode(pfxdata);
            }

            // GetErrorCode reflects the last CGUtils call on this object. A failure is reported
            // with the FS_ERROR_ key for the order type, and the progress indicator is closed.
            if (sign.GetErrorCode() == 0) {
              CertificateOrder.this.accInfo.setCaUploadFlag(false);
              CertificateOrder.this.notifyStatus(ICAOrder.Status.startCaUpload);

              String serial = CertHelper.getSerialNumber(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());
              String commonName = CertHelper.getCn(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());

              CertificateOrder.this.uiController.onResult(
                CertificateOrder.this, TradeRequestBuilder.buildFsUploadRequest(
                CertificateOrder.this.userInfo.getDecodedId(), 
                CertificateOrder.this.userInfo.getKey(), 
                commonName, 
                serial, 
                URLEncoder.encode(pfx), 
                signPair[0], 
                URLEncoder.encode(signPair[1]), 
                CertificateOrder.this.keyRecord.secret, 
                CertificateOrder.this.keyRecord.hint, 
                CertificateOrder.this.keyRecord.timestamp));
            }
            else {
              CertificateOrder.this.reportError(ICAOrder.Status.startCaUpload, 
                sign.GetErrorCode(), 
                "FS_ERROR_" + CertificateOrder.this.caOrderType);

              CertificateOrder.this.uiController.onComplete();
            }
          }
          else if (CertificateOrder.this.caOrderType.equals("apply_pkcsca")) {
            // applyPending is set before the request, so a cancel or failure reply can undo the
            // partial certificate through cancelOrder.
            CertificateOrder.this.applyPending = true;

            if ((CertificateOrder.this.keyRecord.alias.equals("CHS")) && 
              ("0".equals(CertificateOrder.this.lastState))) {
              CertificateOrder.this.caData.commonName = CertificateOrder.this.caCommonName;
            }
            CertificateOrder.this.submitApply();
          }
        }
        else if ((CertificateOrder.this.keyRecord.alias.equals("CHS")) && (CertificateOrder.this.caOrderType.equals("renew_pkcsca")))
        {
          CertificateOrder.this.renewPending = true;
          if ("0".equals(CertificateOrder.this.lastState)) {
            CertificateOrder.this.caData.commonName = CertificateOrder.this.caCommonName;
          }

          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.startCaReNew, 
            CertificateOrder.this);
          CertificateOrder.this.uiController.onResult(
            CertificateOrder.this, 
            TradeRequestBuilder.buildFscaRenewRequest(
            CertificateOrder.this.userInfo.getDecodedId(), 
            CertificateOrder.this.userInfo.getKey(), 
            CertificateOrder.this.caData.csr, 
            CertificateOrder.this.caData.commonName, 
            CertificateOrder.this.password, 
            CertificateOrder.this.passType, 
            CertificateOrder.this.birthday, 
            CertificateOrder.this.caData.serial, 
            CertificateOrder.this.keyRecord.secret, 
            CertificateOrder.this.keyRecord.hint, 
            CertificateOrder.this.keyRecord.timestamp));
        }
        else {
          CertificateOrder.this.notifyFailure(ICAOrder.Status.fscaRunOrderFailed, 
            ACCInfo.getMessage("GET_CSR_FAIL"));
        }
      }
    }).start();
  }

  /**
   * Imports a certificate returned by a check, apply, or renew reply. onData must already have put
   * the composed PKCS#12 in caData.pfx. On success it stores subject, serial, expiry, and key,
   * saves the record, signs, and registers. Failures are reported with the status that matches
   * funcID.
   */
  public void importCertificate(TPTelegramData td) {
    CGUtils sign = new CGUtils();
    ICAOrder.Status successStatus = null;
    ICAOrder.Status failureStatus;

    if (td.funcID.equals("FSCACHK"))
      failureStatus = ICAOrder.Status.caImportFailed;
    else if (td.funcID.equals("FSCAAPPLY"))
      failureStatus = ICAOrder.Status.caApplyFailed;
    else if (td.funcID.equals("FSCARENEW")) {
      failureStatus = ICAOrder.Status.caReNewFailed;
    }
    else {
      failureStatus = null;
    }
    // A null PKCS#12 posts an empty status message, whose no-data path refreshes the owner and
    // cancels. The code reported comes from a fresh CGUtils that has not run any operation yet.
    if (this.caData.pfx == null) {
      this.statusHandler.sendMessage(this.statusHandler.obtainMessage(0));
      reportError(failureStatus, sign.GetErrorCode(), "");
    } else if (sign.GetErrorCode() != 0) {
      this.statusHandler.sendMessage(this.statusHandler.obtainMessage(0));
      reportError(failureStatus, sign.GetErrorCode(), "");
    }
    else if (sign.ParsePKCS12(this.caData.pfx, this.caData.password) == 0)
    {
      if (td.funcID.equals("FSCACHK"))
        successStatus = ICAOrder.Status.caImportSuccess;
      else if (td.funcID.equals("FSCAAPPLY"))
        successStatus = ICAOrder.Status.caApplySuccess;
      else if (td.funcID.equals("FSCARENEW")) {
        successStatus = ICAOrder.Status.caReNewSuccess;
      }
      String cert = sign.GetCert();

      // The subject is split on commas. CN sets the common name, and OU values are joined with
      // "@". Example: "CN=abc, OU=x, OU=y" gives commonName "abc" and ou "x@y".
      String[] ss = sign.CertGetSubject(cert).split(",");

      String OUs = "";
      for (int i = 0; i < ss.length; i++) {
        if (ss[i].trim().startsWith("CN="))
          this.caData.commonName = ss[i].trim().replace("CN=", "");
        else if (ss[i].trim().startsWith("OU="))
        {
          if (!OUs.equals("")) {
            OUs = OUs.concat("@");
          }
          OUs = OUs.concat(ss[i].trim().replace("OU=", ""));
        }

      }

      this.caData.ou = OUs;
      this.caData.serial = sign.CertGetSerialNumber(cert);
      // The expiry is stored as yyyyMMddHHmmss in the device's default time zone, the format
      // checkCaStatus and buildCaInfoText parse.
      DateFormat shortDF = new SimpleDateFormat("yyyyMMddHHmmss");
      this.caData.expirationDate = shortDF.format(sign.CertGetNotAfter(cert));

      this.caData.privateKey = PrefStore.toBytes(sign.GetPrivateKey());
      this.caData.status = "APPLY DONE";

      if ((this.keyRecord.alias.equals("CHS")) && ("0".equals(this.lastState))) {
        this.caData.commonName = this.caCommonName;
      }

      if (CertHelper.saveCertificateInfo(this.context, this.caData)) {
        // A signature that cannot be produced after a successful save is reported as failure, and
        // registration is skipped.
        String[] signINfo = signCertificate(sign, this.caData.password);

        if (signINfo != null) {
          notifyStatus(successStatus);
          registerCertificate(signINfo);
          this.userInfo.setCaType("FSCA");
        } else {
          reportError(failureStatus, sign.GetErrorCode(), "FS_ERROR_" + this.caOrderType);
        }

        // Apply and renew refresh the login helper. A check-driven import does not.
        if (!td.funcID.equals("FSCACHK")) {
          this.uiController.getLoginHelper().refresh();
        }
      } else {
        this.uiController.onMessage("Save FSCA to DB Error");
        notifyFailure(failureStatus, "Save FSCA to DB Error");
      }
    } else {
      this.uiController.onMessage("Save FSCA Error");
      notifyFailure(failureStatus, "Save FSCA Error");
    }

    if (td.FS_MESSAGE.length() > 1)
      this.uiController.onMessage(td.FS_MESSAGE);
  }

  /**
   * Reads serial and common name back from storage, which importCertificate has just saved, and
   * sends the registration with the sign time and URL-encoded signature. A null array sends
   * nothing.
   */
  public void registerCertificate(String[] signINfo)
  {
    String serial = CertHelper.getSerial(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
    String commonName = CertHelper.getCommonName(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

    if (signINfo != null) {
      notifyStatus(ICAOrder.Status.startCaRegister);
      this.uiController.onResult(this, 
        TradeRequestBuilder.buildFscaRegRequest(this.userInfo.getDecodedId(), this.userInfo.getKey(), 
        signINfo[0], URLEncoder.encode(signINfo[1]), commonName, serial, this.keyRecord.secret, this.keyRecord.hint, 
        this.keyRecord.timestamp));
    }
  }

  /**
   * Generates an RSA key of accInfo.getCaKeyLength() bits and a PKCS#10 request. keyLength chooses
   * only the hash: 1 gives SHA1, 2 or 4 give SHA256, 5 gives SHA384, 6 gives SHA512, and any other
   * value gives MD5. On success caData is replaced by a freshly loaded record holding the key,
   * password, name, and CSR with status "APPLY". Returns false without touching caData when
   * CGUtils reports an error.
   */
  public boolean generateCsr(String password, String commonName, int keyLength, String userId) {
    CGUtils cgca = new CGUtils();
    String sum = "";
    String sigAlg;

    String commName = commonName.contains("CN=") ? commonName : "CN=" + commonName;

    // An empty or null password is replaced by a fixed default, so the key is always encrypted
    // with a non-empty password.
    if ((password == null) || (password.equals("")))
      password = "FSCA1234";
    int keyLen = this.accInfo.getCaKeyLength();
    if (keyLength == 1)
      sigAlg = "SHA1";
    else if ((keyLength == 2) || (keyLength == 4))
      sigAlg = "SHA256";
    else if (keyLength == 5)
      sigAlg = "SHA384";
    else if (keyLength == 6) {
      sigAlg = "SHA512";
    }
    else {
      sigAlg = "MD5";
    }

    String signKey = cgca.GenerateRSAKey(keyLen, password, 0);
    int signErr = cgca.GetErrorCode();
    boolean success = false;

    if (signErr == 0) {
      // For CHS, two CSRs are joined with ":". The second is made from a separately generated key
      // that is not kept in caData.
      if (this.keyRecord.alias.equals("CHS"))
        sum = cgca.CreatePKCS10(signKey, password, commName, sigAlg, 0) + ":" + 
          cgca.CreatePKCS10(cgca.GenerateRSAKey(keyLen, password, 0), password, 
          commName, sigAlg, 0);
      else {
        sum = cgca.CreatePKCS10(signKey, password, commName, sigAlg, 0);
      }

      // Only the error code after the last CreatePKCS10 call is checked.
      if (cgca.GetErrorCode() == 0)
        success = true;
    }
    else {
      String.valueOf(signErr);
    }

    if (success) {
      this.caData = CertificateInfo.loadOrCreate(this.context, this.keyRecord.alias, userId, "FSCA");
      this.caData.password = password;
      this.caData.rsaKey = signKey;
      this.caData.commonName = commonName;
      this.caData.csr = sum;
      this.caData.status = "APPLY";
      return true;
    }
    return false;
  }

  /**
   * Rebinds an order built with the no-argument constructor and reloads caData through initData.
   * It returns this for chaining, and loginCallback stays unset.
   */
  @Override
  public ICAOrder start6(LoginView controller, UserInfo user, KeyRecord keyRecord)
  {
    this.uiController = controller;
    this.userInfo = user;
    this.keyRecord = keyRecord;
    this.context = controller.getActivity();
    initData();
    return this;
  }

  /**
   * Chooses the hash selector for generateCsr. A hash mode or button mode of 1 gives 1, and a hash
   * mode of 2 gives 2. Otherwise retryCount 2 gives 1, and retryCount 4 or more is used as is. Any
   * other value gives 0. Example: retryCount 5 returns 5, meaning SHA384, while retryCount 3
   * returns 0, meaning MD5 in generateCsr.
   */
  private int getKeyLength() {
    int keyLen = 1;

    if ((this.accInfo.getCaHashMode() != 1) && (this.accInfo.getCaButtonMode() != 1)) {
      if (this.accInfo.getCaHashMode() == 2)
        keyLen = 2;
      else if (Properties.getInstance().retryCount != 2) {
        keyLen = Properties.getInstance().retryCount >= 4 ? Properties.getInstance().retryCount : 0;
      }
    }

    return keyLen;
  }

  /**
   * Sends a status check with the given values unless the interceptor takes startCaCheck. The
   * reply is delivered to callback.onData.
   */
  private void submitCaOrder(ICACallBack callback, String userId, String key, String commonName, String serial, String csr, String expirationDate) {
    if (notifyStatusTo(ICAOrder.Status.startCaCheck, this)) return;
    this.uiController.onResult(callback, TradeRequestBuilder.buildFscaCheckRequest(userId, key, 
      csr, serial, commonName, expirationDate, this.keyRecord.secret, this.keyRecord.hint, this.keyRecord.timestamp));
  }

  /**
   * Sends the application with the CSR and common name from generateCsr plus the order password,
   * pass type, revoke reason, and birthday collected earlier.
   */
  private void submitApply()
  {
    if (notifyStatusTo(ICAOrder.Status.startCaApply, this)) return;
    this.uiController.onResult(this, 
      TradeRequestBuilder.buildFscaApplyRequest(this.userInfo.getDecodedId(), 
      this.userInfo.getKey(), this.caData.csr, this.caData.commonName, 
      this.password, this.passType, this.revokeReason, this.birthday, 
      this.keyRecord.secret, this.keyRecord.hint, this.keyRecord.timestamp));
  }

  // Picks the input dialog (or direct request) matching the current order type
  public void showInputDialog()
  {
    // The stored password is passed on for upload signing and for orders that do not send a typed
    // password.
    String storedPassword = CertHelper.getPasswordValue(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

    // Uploads need isCaUploadEnabled. When it is off, the FS_FAIL_ message is shown and no dialog
    // opens.
    if (this.caOrderType.equals("upload_pkcsca")) {
      if (!ACCInfo.getInstance().isCaUploadEnabled()) {
        this.uiController.onMessage(ACCInfo.getMessage("FS_FAIL_" + this.caOrderType));
      } else {
        showPasswordDialog(ACCInfo.getMessage("CA_UPLOAD_DIALOG_TITLE"), storedPassword);
      }
      return;
    }
    if (this.caOrderType.equals("start_pkcsca")) {
      if (notifyStatusTo(ICAOrder.Status.showOpenCaDialog, this)) {
        return;
      }
      // Opening a certificate shows a fixed message for ids containing "APS". Other ids are sent
      // to the ACCOUNT_GLIST login through message code 0 with the extras "@OPENCA" and "4".
      if (this.userInfo.getDecodedId().contains("APS")) {
        this.uiController.onMessage(ACCInfo.getMessage("CAP_APS_CA_MSG"));
      } else {
        this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, new String[] { "@OPENCA", "4" }));
      }
      return;
    }
    String title = this.caOrderType.equals("renew_pkcsca") ? "行動憑證展期" : "行動憑證申請";

    // An expired password takes priority over every other mode and opens the combined dialog.
    if (this.pwdExpired) {
      showPasswordAndBirthdayDialog();
    }
    else if ((!ACCInfo.getInstance().isCaPasswordInput()) && (!this.birthdayRequired)) {
      if ((this.caOrderType.equals("renew_pkcsca")) && (this.keyRecord.alias.equals("TBS"))) {
        this.caData.password = PrefStore.formatServerTime(this.keyRecord.timestamp).trim();
        runOrderThread(storedPassword);
      }
      else if (ACCInfo.getInstance().isCaBirthdayInput()) {
        if ((this.accInfo.getSecuritiesId().equals("PSC")) && (this.caOrderType.equals("renew_pkcsca"))) {
          this.caData.password = PrefStore.formatServerTime(this.keyRecord.timestamp).trim();
          runOrderThread(storedPassword);
        }
        else if (this.accInfo.isROC_CA_BIRTHDAY) {
          showBirthdayUpdateDialog();
        }
        else {
          showBirthdayDialog();
        }
      }
      else {
        this.caData.password = PrefStore.formatServerTime(this.keyRecord.timestamp).trim();
        runOrderThread(storedPassword);
      }
    }
    else {
      showPasswordDialog(title, storedPassword);
    }
  }

  /**
   * Adds the offset in milliseconds to the device clock and returns it on a GMT+8 calendar.
   * Example: an offset of -2000 gives a time two seconds behind the device.
   */
  public final Calendar getServerTime(long time)
  {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    Date date = new Date();

    date.setTime(time + System.currentTimeMillis());
    calendar.setTime(date);

    return calendar;
  }

  /**
   * Entry point for every reply sent with this object as callback. It first marks a valid local
   * certificate as imported. The interceptor or the login action may then consume the telegram.
   * Successful replies are handled by funcID: FSCACHK, FSCAAPPLY, FSCARENEW, FSCAREG, and
   * FSUPLOAD. Failed replies reopen input, cancel, or show td.message. Unless the interceptor asks
   * to keep the progress display, it ends with onComplete.
   */
  @Override
  public void onData(Object object)
  {
    TPTelegramData td = (TPTelegramData)object;
    Bundle b = new Bundle();
    b.putSerializable("TPTelegramData", td);

    // A present certificate that is not expiring soon is re-saved with type "FSCA". A successful
    // check with state "2" also refreshes the login helper.
    if ((CertificateUtils.isCertAvailable(this.context, this.keyRecord.alias, this.userInfo.getDecodedId())) && (!CertificateUtils.isCertExpiringSoon(this.context, this.keyRecord.alias, this.userInfo.getDecodedId())))
    {
      this.caImported = true;
      CertificateInfo storedData = CertHelper.loadCertificateInfo(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());

      storedData.type = "FSCA";
      CertHelper.saveCertificateInfo(this.context, storedData);

      if ((!td.funcID.equals("FSCAAPPLY")) && (!td.funcID.equals("FSCARENEW")) && (!td.funcID.equals("FSCAREG")) && (td.isSuccess()) && (td.funcID.equals("FSCACHK")) && (td.FS_state.equals("2")))
      {
        this.uiController.getLoginHelper().refresh();
      }

    }

    if (notifyStatusWithBundle(ICAOrder.Status.onCaTelegramCallback, b)) return;
    if ((getLoginAction() != null) && (getLoginAction().checkTelegram(td))) return;

    if ((td.gatewayCode == 0) && (td.peterCode == 0))
    {
      CGUtils sign = new CGUtils();
      if (td.funcID.equals("FSCACHK")) {
        notifyStatusWithBundle(ICAOrder.Status.caCheckSuccess, b);

        // A check without certificate content (FS_CA of one character or less) and state not "3"
        // is handled here. State "4" re-signs the stored certificate and registers it. State "2"
        // refreshes the owner and, for "TSS", lists other users lacking a valid certificate.
        if ((td.FS_CA.length() <= 1) && (!td.FS_state.equals("3"))) {
          if (td.FS_state.equals("4")) {
            try {
              this.caData.password = 
                CertHelper.getPassword(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
              String[] signINfo = signCertificate(sign, this.caData.password);

              if (signINfo != null) {
                registerCertificate(signINfo);
              } else {
                reportError(ICAOrder.Status.caRegFailed, sign.GetErrorCode(), "FS_ERROR_" + this.caOrderType);
              }
            }
            catch (Exception e) {
              notifyFailure(ICAOrder.Status.caRegFailed, "Reg Exception: " + e.getMessage());
            }
          } else if ((!td.FS_state.equals("5")) && (td.FS_state.equals("2")))
          {
            this.messageHandler.sendEmptyMessage(4);

            if (this.accInfo.getSecuritiesId().equals("TSS")) {
              showExpiringCertsAlert();
            }
          }
        } else {
          // A check carrying FS_CA is combined with the key and password stored on the device into
          // a PKCS#12 and imported.
          this.caData.alias = this.keyRecord.alias;
          this.caData.uid = this.userInfo.getDecodedId();
          String[] caInfo = CertHelper.getKeyAndPassword(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
          this.caData.rsaKey = caInfo[0];
          this.caData.password = caInfo[1];
          this.caData.cert = td.FS_CA;
          this.caData.pfx = sign.ComposePKCS12(this.caData.rsaKey, this.caData.password, this.caData.cert, this.caData.password);

          importCertificate(td);
        }

        // The reply's state and server fields are kept for the dialogs that follow. States "6" and
        // "7" require a birthday, and states "8" and "9" mark the password as expired.
        this.lastState = td.FS_state;
        if ((td.FS_state.equals("0")) || (td.FS_state.equals("6")) || 
          (td.FS_state.equals("8"))) {
          this.caData.commonName = td.FS_CACN;
          this.revokeReason = td.FS_REVOKE;
        }
        this.passType = td.FS_PASSTYPE;
        this.caDate = td.FS_CADATE;
        this.caCommonName = td.FS_CACN;
        this.caSerial = td.FS_SERIAL;

        if ((td.FS_state.equals("6")) || (td.FS_state.equals("7")))
          this.birthdayRequired = true;
        else if ((td.FS_state.equals("8")) || (td.FS_state.equals("9"))) {
          this.pwdExpired = true;
        }

        // Silent mode opens the confirm dialog for actionable states and otherwise shows
        // FS_MESSAGE unless the login action's checkPassword claims it. Non-silent mode updates
        // the buttons and shows any message.
        if (this.silentMode) {
          if ((td.FS_state.equals("0")) || (td.FS_state.equals("1")) || 
            (td.FS_state.equals("5")) || (td.FS_state.equals("6")) || 
            (td.FS_state.equals("7")) || (td.FS_state.equals("8")) || 
            (td.FS_state.equals("9")))
          {
            this.caCallbackHandler.obtainMessage(0, td).sendToTarget();
          } else if (td.FS_MESSAGE.length() > 1) {
            if ((getLoginAction() != null) && 
              (getLoginAction().checkPassword(this.userInfo, td.FS_MESSAGE))) {
              this.uiController.onComplete();
              return;
            }
            this.uiController.onMessage(td.FS_MESSAGE);
          }
        }
        else {
          this.statusHandler.obtainMessage(0, td).sendToTarget();

          if (td.FS_MESSAGE.length() > 1) {
            this.uiController.onMessage(td.FS_MESSAGE);
          }
        }
        if ((awaitingRenewReply) && (td.FS_state.equals("2"))) {
          this.messageHandler.sendEmptyMessage(this.accountManagerMsg);
          awaitingRenewReply = false;
        }
      } else if ((td.funcID.equals("FSCAAPPLY")) || (td.funcID.equals("FSCARENEW"))) {
        // When no order type is known and silent mode is off, the type is taken from funcID so the
        // later FS_DONE_ and FS_ERROR_ keys resolve.
        if (((this.caOrderType == null) || (this.caOrderType.equals(""))) && (!this.silentMode)) {
          if (td.funcID.equals("FSCAAPPLY"))
            this.caOrderType = "apply_pkcsca";
          else if (td.funcID.equals("FSCARENEW")) {
            this.caOrderType = "renew_pkcsca";
          }
        }

        // FS_PFX is combined with the rsaKey and password generateCsr stored in caData. The reply
        // must therefore reach the same instance that built the CSR.
        this.caData.cert = td.FS_PFX;
        this.caData.pfx = sign.ComposePKCS12(this.caData.rsaKey, this.caData.password, 
          this.caData.cert, this.caData.password);

        importCertificate(td);

        if (awaitingRenewReply) {
          this.messageHandler.sendEmptyMessage(this.userDetailMsg);
          awaitingRenewReply = false;
        }
      }
      else if (td.funcID.equals("FSCAREG")) {
        if (notifyStatusWithBundle(
          ICAOrder.Status.caRegSuccess, b)) {
          this.uiController.onComplete();
          return;
        }
        // The confirm dialog and its follow-up check appear only when the pending certificate was
        // cleared, silent mode is off, and an order type is known.
        if ((CertHelper.clearPendingCertificate(this.context, this.caData.alias, this.caData.uid)) && (!this.silentMode) && (this.caOrderType != null))
        {
          this.confirmHandler.obtainMessage(0, td).sendToTarget();
        }

        // A server message wins. Without one, showRegisterResult shows the query dialog or a done
        // message, and downloadMode shows the download text.
        if (td.FS_MESSAGE.length() > 1) {
          this.uiController.onMessage(td.FS_MESSAGE);
        }
        else if (this.showRegisterResult) {
          if (this.accInfo.isCaQueryDialog()) {
            this.messageHandler.sendEmptyMessage(2);
          }
          else if (this.caOrderType != null) {
            if (this.accInfo.getSecuritiesId()
              .equals("TSS")) {
              Message msg = new Message();
              msg.what = 5;
              msg.obj = ACCInfo.getMessage("FS_DONE_" + this.caOrderType);
              this.messageHandler.sendMessage(msg);
            }
            else {
              String message = 
                ACCInfo.getMessage("FS_DONE_" + this.caOrderType);
              TPLoginAction tempLoginAction = getLoginAction();
              if ((tempLoginAction == null) || 
                (!tempLoginAction.verifyLoginTelegram(this.userInfo, message, td))) {
                this.uiController.onMessage(message);
              }
              this.messageHandler.sendEmptyMessage(4);
            }
          }
        } else if (this.downloadMode) {
          this.uiController.onMessage(ACCInfo.getMessage("FS_DONE_download_pkcsca"));
          String message = ACCInfo.getMessage("FS_DONE_download_pkcsca");
          TPLoginAction tempLoginAction = getLoginAction();

          if (tempLoginAction != null) {
            tempLoginAction.checkPassword(this.userInfo, message);
          }
          this.messageHandler.sendEmptyMessage(4);
        }
      }
      else if (td.funcID.equals("FSUPLOAD")) {
        // Any FS_MESSAGE longer than one character counts as an upload failure. Otherwise the
        // FS_DONE_ text for the order type is shown.
        if (td.FS_MESSAGE.length() > 1) {
          notifyStatusWithBundle(ICAOrder.Status.caUploadFailed, b);

          this.uiController.onMessage(td.FS_MESSAGE);
        } else {
          notifyStatusWithBundle(ICAOrder.Status.caUploadSuccess, b);

          String message = ACCInfo.getMessage("FS_DONE_" + this.caOrderType);
          this.uiController.onMessage(message);
        }
      }
    } else {
      ICAOrder.Status currentStatus = ICAOrder.Status.telegramCallbackFailed;

      if (notifyStatusWithBundle(currentStatus, b)) {
        this.uiController.onComplete();
        return;
      }
      if ((this.orderCallback != null) && 
        (this.orderCallback.onStatusMessage(currentStatus, td.message))) {
        this.uiController.onComplete();
        return;
      }

      // Failed apply or renew replies in an input-driven mode reopen the input when peterCode is
      // -10 (message code 3). Any other code cancels the order and shows the text.
      if ((td.funcID != null) && ((td.funcID.equals("FSCAAPPLY")) || (td.funcID.equals("FSCARENEW"))) && ((ACCInfo.getInstance().isCaPasswordInput()) || (this.birthdayRequired) || (this.pwdExpired) || (ACCInfo.getInstance().isCaBirthdayInput())))
      {
        if (td.peterCode == -10) {
          this.messageHandler.sendMessage(this.messageHandler.obtainMessage(3, td.message));
        } else {
          cancelOrder();
          this.uiController.onMessage(td.message);
        }
      }
      else if (this.accInfo.getSecuritiesId().equals("TSS")) {
        Message msg = new Message();
        msg.what = 5;
        msg.obj = td.message;
        this.messageHandler.sendMessage(msg);
      }
      else {
        TPLoginAction tempLoginAction = getLoginAction();

        if (((tempLoginAction == null) || (!tempLoginAction.checkPassword(this.userInfo, td.message))) && ((tempLoginAction == null) || (!tempLoginAction.checkAccountPassword(td.message, this.userInfo))))
        {
          this.uiController.onMessage(td.message);
        }
      }

    }

    // Early returns above skip this. Otherwise the interceptor may keep the progress display open,
    // and onComplete closes it.
    if (notifyStatusWithBundle(ICAOrder.Status.keepProgressDialog, b)) return;
    this.uiController.onComplete();
  }

  /**
   * Returns this so the setters can be chained after construction.
   */
  public ICAOrder setOrderCallback(ICAOrder.OrderCallback orderCallback)
  {
    this.orderCallback = orderCallback;
    return this;
  }

  public ICAOrder setOrderInterceptor(ICAOrder.StatusCallback orderInterceptor)
  {
    this.orderInterceptor = orderInterceptor;
    return this;
  }

  /**
   * Overwrites orderMode, which startOrder and runOrderThread also set.
   */
  @Override
  public ICAOrder setCaType(int pType)
  {
    this.orderMode = pType;
    return this;
  }

  /**
   * Loads or creates the FSCA record for this alias and user. Leftover old-format data is
   * migrated, with an error message if migration fails. clearOldData runs in every case, including
   * after a failed migration.
   */
  public void initData()
  {
    this.accInfo = ACCInfo.getInstance();

    this.caData = CertificateInfo.loadOrCreate(this.context, this.keyRecord.alias, this.userInfo.getDecodedId(), "FSCA");
    if ((!CertHelper.getOldData(this.context, this.keyRecord.alias, this.userInfo.getDecodedId()).equals("")) && 
      (!CertHelper.migrateOldData(this.context, this.keyRecord.alias, this.userInfo.getDecodedId())))
      this.uiController.onMessage("Save old data to DB Error");
    CertHelper.clearOldData(this.context, this.keyRecord.alias, this.userInfo.getDecodedId());
  }

  /**
   * Stores the order type and button arrays, then rebuilds and opens the input. Validation
   * failures call it again with the same values to reopen the dialog.
   */
  public void initOrder(String orderType, Button[] buttons, boolean[] buttonStates)
  {
    this.caOrderType = orderType;
    this.buttons = buttons;
    this.buttonStates = buttonStates;
    refreshView();
  }

  @Override
  public ICAOrder setCheckCa(boolean check)
  {
    return this;
  }

  /**
   * orderCallback.onStatus runs whatever the interceptor returns, so both see every cancel.
   */
  private void notifyCancel(ICAOrder.Status status) {
    notifyStatusTo(status, this);

    if (this.orderCallback != null)
      this.orderCallback.onStatus(status); 
  }

  public void setDownloadMode(boolean downloadMode)
  {
    this.downloadMode = downloadMode;
  }

  public void setRefreshListener(RefreshListener refreshListener)
  {
    this.refreshListener = refreshListener;
  }

  /**
   * Unlike notifyStatusWithBundle, this lets the caller choose the target object.
   */
  private boolean notifyStatusTo(ICAOrder.Status status, Object target) {
    return dispatchToCallback(status, target, null);
  }

  /**
   * Returns true when orderCallback took the message. Otherwise the text is shown through
   * uiController and false is returned.
   */
  private boolean notifyFailure(ICAOrder.Status status, String message) {
    boolean flag;

    if (this.orderCallback != null)
      flag = this.orderCallback.onStatusMessage(status, message);
    else
      flag = false;

    if (!flag) {
      this.uiController.onMessage(message);
    }
    return flag;
  }

  private boolean notifyStatusWithBundle(ICAOrder.Status status, Bundle extras) {
    if (this.orderInterceptor != null) {
      return this.orderInterceptor.onStatusChanged(status, this, extras);
    }

    return false;
  }

  /**
   * Every status helper ends here. It returns false when no interceptor is set, so the default
   * path runs.
   */
  private boolean dispatchToCallback(ICAOrder.Status status, Object target, Bundle extras) {
    if (this.orderInterceptor != null) {
      return this.orderInterceptor.onStatusChanged(status, target, extras);
    }

    return false;
  }

  public void setSilentMode(boolean silentMode) {
    this.silentMode = silentMode;
  }

  public void setShowRegisterResult(boolean showRegisterResult) {
    this.showRegisterResult = showRegisterResult;
  }

  /**
   * The state argument is not read. The confirm listener has already set caOrderType, and
   * refreshView rebuilds the input from that.
   */
  public void onStatusChanged(String fsState)
  {
    refreshView();
  }

  public ICAOrder setLoginAction(TPLoginAction loginAction) {
    this.loginAction = loginAction;
    return this;
  }

  /**
   * An explicitly set login action takes precedence. Otherwise the context is used when it
   * implements TPLoginAction.
   */
  private TPLoginAction getLoginAction() {
    if (this.loginAction != null) {
      return this.loginAction;
    }
    if ((this.context instanceof TPLoginAction)) {
      return (TPLoginAction)this.context;
    }
    return null;
  }

  /**
   * Used when the certificate password has expired. It asks for a new password and an
   * eight-character birthday. On OK, the password goes to this.password and the birthday to
   * this.birthday, and runOrderThread gets an empty argument. That argument is never needed,
   * because upload orders never reach this dialog.
   */
  private void showPasswordAndBirthdayDialog()
  {
    this.caData.alias = this.keyRecord.alias;
    this.caData.uid = this.userInfo.getDecodedId();

    final EditText ca_pw = (EditText)this.dialogView.findViewById(ViewIds.ET_CApw);
    ca_pw.setHint(ACCInfo.getMessage("INPUT_CA_PWD"));
    // -7829368 is 0xFF888888, the gray used for both hints.
    ca_pw.setHintTextColor(-7829368);
    ca_pw.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable s)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
        // beforeTextChanged sees the text before the edit, so the check looks at the last
        // character already present. The field is cleared, with a message, when that character is
        // above 0xFF or in the CJK range.
        if (s.toString().length() > 0) {
          String keyStr = s.toString().substring(s.toString().length() - 1, 
            s.toString().length());

          if ((keyStr.matches("[^\\x00-\\xff]")) || (keyStr.matches("[\\u4e00-\\u9fa5]+"))) {
            CertificateOrder.this.uiController.onMessage("輸入格式有誤,請重新輸入!");
            ca_pw.setText("");
            ca_pw.setSelection(0);
          }
        }
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
    });

    if (this.accInfo.isPwShow)
    {
      this.dialogView.findViewById(ViewIds.layout_showPWCB).setVisibility(0);

      ((CheckBox)this.dialogView.findViewById(ViewIds.showPWCB))
        .setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          int index = ca_pw.getSelectionStart();

          if (isChecked) {
            ca_pw.setInputType(145);
          }
          else {
            ca_pw.setInputType(129);
          }

          ca_pw.setSelection(index);
        }
      });
    }

    TextView tv = (TextView)this.dialogView.findViewById(ViewIds.TV_mainmsg);

    if (tv != null) {
      tv.setText(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY"));
    }
    this.birthdayInput = ((EditText)this.dialogView.findViewById(ViewIds.ET_Birthday));
    this.birthdayInput.setHint(ACCInfo.getMessage("INPUT_CA_BIRTHDAY"));
    this.birthdayInput.setHintTextColor(-7829368);

    ((Button)this.dialogView.findViewById(ViewIds.btn_Birthday)).setOnClickListener(this.birthdayPickerListener);

    String title = this.caOrderType.equals("renew_pkcsca") ? "憑證展期" : "憑證申請";
    if (notifyStatusTo(
      ICAOrder.Status.showCaUpdatePwAndDateInputDialog, 
      this)) return;
    this.uiController.newDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton(ACCInfo.getMessage("OK"), 
      new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String pw = ((EditText)CertificateOrder.this.dialogView.findViewById(ViewIds.ET_CApw)).getText().toString().trim();
        String birthdayText = CertificateOrder.this.birthdayInput.getText().toString().trim();

        if (pw.length() <= 0) {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.caUpdateValidateFailed : 
            ICAOrder.Status.caApplyValidateFailed))) {
            if (CertificateOrder.this.caOrderType.equals("renew_pkcsca")) {
              CertificateOrder.this.uiController.onMessage(
                ACCInfo.getMessage("TWCA_RENEW_ERR_EMPTY"));
            } else {
              CertificateOrder.this.uiController.onMessage(
                ACCInfo.getMessage("TWCA_ERR_EMPTY"));
            }
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        } else if ((birthdayText.length() > 0) && (birthdayText.length() == 8)) {
          CertificateOrder.this.password = pw;
          CertificateOrder.this.birthday = birthdayText;
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputSuccess, 
            CertificateOrder.this);
          CertificateOrder.this.runOrderThread("");
        } else {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.caUpdateValidateFailed : 
            ICAOrder.Status.caApplyValidateFailed))) {
            CertificateOrder.this.uiController.onMessage(
              ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
      }
    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();

        // The cancel button shows the cancel message only if neither the interceptor nor
        // orderCallback takes the status. The back-key path below only notifies.
        ICAOrder.Status status = CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply;

        if ((!CertificateOrder.this.notifyStatusTo(status, CertificateOrder.this)) && 
          ((CertificateOrder.this.orderCallback == null) || 
          (!CertificateOrder.this.orderCallback.onStatus(status))))
          CertificateOrder.this.showCancelMessage(CertificateOrder.this.caOrderType.equals("renew_pkcsca"));
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();
        CertificateOrder.this.notifyCancel(CertificateOrder.this.caOrderType
          .equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply);
      }

    }).setCancelable(false).show();
  }

  /**
   * Birthday input for the isROC_CA_BIRTHDAY mode. The entry must be all digits and at least six
   * long, and it becomes caData.password. The interceptor check comes before any field is set. The
   * dialog stays cancelable, so the back key reaches the cancel listener.
   */
  private void showBirthdayUpdateDialog()
  {
    if (notifyStatusTo(
      ICAOrder.Status.showCaUpdateDateInputDialog, 
      this)) return;
    this.caData.alias = this.keyRecord.alias;
    this.caData.uid = this.userInfo.getDecodedId();

    TextView tv = (TextView)this.dialogView.findViewById(ViewIds.TV_mainmsg);

    if (tv != null) {
      tv.setText(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY"));
    }
    this.birthdayInput = ((EditText)this.dialogView.findViewById(ViewIds.ET_Birthday));

    this.birthdayInput.setHint(ACCInfo.getMessage("REPUBLICAN_GCCA_MSG"));
    // Gravity 17 is CENTER, horizontally and vertically.
    this.birthdayInput.setGravity(17);

    Button pickDate = (Button)this.dialogView.findViewById(ViewIds.btn_Birthday);

    pickDate.setMinWidth(100);
    pickDate.setOnClickListener(this.birthdayPickerListener);

    String title = this.caOrderType.equals("renew_pkcsca") ? "憑證展期" : "憑證申請";
    this.uiController.newDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton(ACCInfo.getMessage("OK"), 
      new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String birthdayText = CertificateOrder.this.birthdayInput.getText().toString().trim();
        // birthday is assigned before validation, so a rejected value stays until the next
        // attempt.
        CertificateOrder.this.birthday = CertificateOrder.this.birthdayInput.getText().toString().trim();

        // An empty entry passes isDigitsOnly and is then rejected by the length check.
        if (!TextUtils.isDigitsOnly(birthdayText)) {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.caUpdateValidateFailed : 
            ICAOrder.Status.caApplyValidateFailed))) {
            CertificateOrder.this.uiController.onMessage(
              ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY_FORMAT_ERROR"));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        } else if (birthdayText.length() < 6) {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.caUpdateValidateFailed : 
            ICAOrder.Status.caApplyValidateFailed))) {
            CertificateOrder.this.uiController.onMessage(
              ACCInfo.getMessage("REPUBLICAN_GCCA_MSG_BIRTHDAY_ERROR"));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
        else {
          // The birthday becomes the key password, and the stored password is passed to the order
          // thread.
          CertificateOrder.this.caData.password = CertificateOrder.this.birthday;
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputSuccess, 
            CertificateOrder.this);
          String storedPassword = CertHelper.getPassword(CertificateOrder.this.context, CertificateOrder.this.keyRecord.alias, CertificateOrder.this.userInfo.getDecodedId());

          CertificateOrder.this.runOrderThread(storedPassword);
        }
      }
    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();

        ICAOrder.Status status = CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply;

        if ((!CertificateOrder.this.notifyStatusTo(status, CertificateOrder.this)) && 
          ((CertificateOrder.this.orderCallback == null) || 
          (!CertificateOrder.this.orderCallback.onStatus(status))))
          CertificateOrder.this.showCancelMessage(CertificateOrder.this.caOrderType.equals("renew_pkcsca"));
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();
        CertificateOrder.this.notifyCancel(CertificateOrder.this.caOrderType
          .equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply);
      }

    }).show();
  }

  /**
   * Eight-character birthday input. The entry becomes the birthday, the key password, and the
   * runOrderThread argument. Any other length reopens the input unless orderCallback intercepts.
   */
  private void showBirthdayDialog()
  {
    this.caData.alias = this.keyRecord.alias;
    this.caData.uid = this.userInfo.getDecodedId();

    TextView tv = (TextView)this.dialogView.findViewById(ViewIds.TV_mainmsg);

    if (tv != null) {
      tv.setText(ACCInfo.getMessage("GCCA_MSG_BIRTHDAY"));
    }
    this.birthdayInput = ((EditText)this.dialogView.findViewById(ViewIds.ET_Birthday));

    ((Button)this.dialogView.findViewById(ViewIds.btn_Birthday)).setOnClickListener(this.birthdayPickerListener);

    String title = this.caOrderType.equals("renew_pkcsca") ? "憑證展期" : "憑證申請";
    if (notifyStatusTo(
      ICAOrder.Status.showCaDateInputDialog, 
      this)) return;
    this.uiController.newDialogBuilder().setTitle(title).setView(this.dialogView).setPositiveButton(ACCInfo.getMessage("OK"), 
      new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String birthdayText = CertificateOrder.this.birthdayInput.getText().toString().trim();

        if ((birthdayText.length() > 0) && (birthdayText.length() == 8)) {
          CertificateOrder.this.birthday = birthdayText;
          CertificateOrder.this.caData.password = birthdayText;

          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputSuccess, 
            CertificateOrder.this);
          CertificateOrder.this.runOrderThread(birthdayText);
        } else {
          CertificateOrder.this.notifyStatusTo(ICAOrder.Status.validateCaInputFailed, 
            CertificateOrder.this);
          if ((CertificateOrder.this.orderCallback == null) || 
            (!CertificateOrder.this.orderCallback.shouldInterceptStatus(CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.caUpdateValidateFailed : 
            ICAOrder.Status.caApplyValidateFailed))) {
            CertificateOrder.this.uiController.onMessage(
              ACCInfo.getMessage("GCCA_MSG_BIRTHDAY_ERROR"));
            CertificateOrder.this.initOrder(CertificateOrder.this.caOrderType, CertificateOrder.this.buttons, CertificateOrder.this.buttonStates);
          }
        }
      }
    }).setNegativeButton(ACCInfo.getMessage("CANCEL"), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();

        ICAOrder.Status status = CertificateOrder.this.caOrderType.equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply;

        if ((!CertificateOrder.this.notifyStatusTo(status, CertificateOrder.this)) && 
          ((CertificateOrder.this.orderCallback == null) || 
          (!CertificateOrder.this.orderCallback.onStatus(status))))
          CertificateOrder.this.showCancelMessage(CertificateOrder.this.caOrderType.equals("renew_pkcsca"));
      }
    }).setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        CertificateOrder.this.cancelOrder();
        dialog.dismiss();
        CertificateOrder.this.notifyCancel(CertificateOrder.this.caOrderType
          .equals("renew_pkcsca") ? ICAOrder.Status.cancelCaUpdate : 
          ICAOrder.Status.cancelCaApply);
      }

    }).setCancelable(false).show();
  }

  /**
   * Writes the picked date as zero-padded text into the birthday field and birthdayValue. Example:
   * year 113, zero-based month 2, and day 5 give "1130305". A four-digit year gives eight
   * characters.
   */
  private void updateBirthdayText()
  {
    String monthTxt;
    String dayTxt;
    String dateTxt;

    if (this.birthMonth + 1 < 10)
      monthTxt = "0" + String.valueOf(this.birthMonth + 1);
    else {
      monthTxt = String.valueOf(this.birthMonth + 1);
    }
    if (this.birthDay < 10)
      dayTxt = "0" + String.valueOf(this.birthDay);
    else {
      dayTxt = String.valueOf(this.birthDay);
    }
    // The ternaries mix String and Integer operands, but string concatenation yields the same
    // digits as monthTxt and dayTxt.
    dateTxt = String.valueOf(this.birthYear) + (
      this.birthMonth + 1 < 10 ? 
      "0" + (this.birthMonth + 1) : this.birthMonth + 1) + 
      (
      this.birthDay < 10 ? "0" + this.birthDay : Integer.valueOf(this.birthDay));

    this.birthdayInput.setText(dateTxt);
    this.birthdayValue = this.birthYear + monthTxt + dayTxt;
  }

  /**
   * Clears its EditText and shows an error when the character now at the end of the text is above
   * 0xFF or in the CJK range. refreshView attaches it to password fields. Example: typing a
   * full-width letter empties the field.
   */
  class CharacterFilterWatcher implements TextWatcher
  {
    EditText editText;

    public CharacterFilterWatcher(EditText editText)
    {
      this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.toString().length() > 0) {
        String keyStr = s.toString().substring(s.toString().length() - 1, 
          s.toString().length());

        if ((keyStr.matches("[^\\x00-\\xff]")) || (keyStr.matches("[\\u4e00-\\u9fa5]+"))) {
          CertificateOrder.this.uiController.onMessage("輸入格式有誤,請重新輸入!");
          this.editText.setText("");
          this.editText.setSelection(0);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
  }

  /**
   * Called when a check reply carries no usable state and when messageHandler gets code 4, just
   * before orderCallback.onCancel.
   */
  public interface RefreshListener
  {
    void onRefresh();
  }
}
